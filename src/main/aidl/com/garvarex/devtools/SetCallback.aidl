// Answers IDataSharingService.set with null, or an error message.
package com.garvarex.devtools;

interface SetCallback {
    void onSet(String error);
}
