/*
 * Supplies the sphere48 raw OBJ resource that MDObject3DLoader parses for this object.
 */
package com.asha.vrlib.objects;

import com.asha.vrlib.R;

public class MDSphere3D48 extends MDAbsObject3D {

    @Override
    protected int obtainObjResId() {
        return R.raw.sphere48;
    }

}
