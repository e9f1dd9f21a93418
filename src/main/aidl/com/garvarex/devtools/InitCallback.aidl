// Answers IDataSharingService.init with null, or an error message.
package com.garvarex.devtools;

interface InitCallback {
    void onInit(String error);
}
