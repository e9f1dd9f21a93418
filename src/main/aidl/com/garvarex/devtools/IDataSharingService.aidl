// The dev-tools app's data-sharing service, which GarvarexDevToolsBindingModule binds to.
package com.garvarex.devtools;

import android.os.Bundle;
import com.garvarex.devtools.InitCallback;
import com.garvarex.devtools.SetCallback;

interface IDataSharingService {
    void init(in Bundle bundle, InitCallback callback);
    void set(in Bundle bundle, SetCallback callback);
}
