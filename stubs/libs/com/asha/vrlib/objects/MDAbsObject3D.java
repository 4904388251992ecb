// Stand-in for MD360Player4Android's MDAbsObject3D (com.asha.vrlib.objects, the panorama
// renderer's mesh base class). Written from this app's calls only: it holds the buffers and index
// count that MDObject3DLoader fills from the subclass's OBJ raw resource.
package com.asha.vrlib.objects;

import java.nio.FloatBuffer;

public abstract class MDAbsObject3D {

    private FloatBuffer mVerticesBuffer;
    private FloatBuffer mTexCoordinateBuffer;
    private int mNumIndices;

    public FloatBuffer getVerticesBuffer() {
        return mVerticesBuffer;
    }

    public void setVerticesBuffer(FloatBuffer verticesBuffer) {
        mVerticesBuffer = verticesBuffer;
    }

    public FloatBuffer getTexCoordinateBuffer() {
        return mTexCoordinateBuffer;
    }

    public void setTexCoordinateBuffer(FloatBuffer texCoordinateBuffer) {
        mTexCoordinateBuffer = texCoordinateBuffer;
    }

    public int getNumIndices() {
        return mNumIndices;
    }

    public void setNumIndices(int numIndices) {
        mNumIndices = numIndices;
    }

    /**
     * The raw resource id of the OBJ file holding this mesh.
     */
    protected abstract int obtainObjResId();
}
