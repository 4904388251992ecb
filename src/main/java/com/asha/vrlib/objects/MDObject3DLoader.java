/*
 * Loads an OBJ-format raw resource on a background thread and flattens its faces into direct float
 * buffers of positions and texture coordinates. It then hands those buffers and the vertex count
 * to the given object. Finally it calls the optional callback on that same worker thread.
 */
package com.asha.vrlib.objects;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class MDObject3DLoader {

    public interface LoadComplete{
        void onComplete(MDAbsObject3D object3D);
    }

    /**
     * Returns at once, because parsing and the callback both run on a new thread. onComplete is
     * therefore not called on the caller's thread, and any UI work inside it needs its own
     * handoff.
     */
    public static void loadObj(final Context context, final MDAbsObject3D object3D, final LoadComplete loadComplete){
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadObject3D(context, object3D.obtainObjResId(), object3D);
                if ( loadComplete != null ){
                    loadComplete.onComplete(object3D);
                }
            }
        }).start();
    }

    /**
     * Reads the resource line by line and keeps only "v ", "vt " and "f " lines, with their
     * prefixes stripped. Other line types, such as normals, are ignored.
     */
    private static void loadObject3D(Context context, int resourceId, MDAbsObject3D output) {

        final ArrayList<String> vertexes = new ArrayList<String>();
        final ArrayList<String> textures = new ArrayList<String>();
        final ArrayList<String> faces = new ArrayList<String>();

        final InputStream iStream = context.getResources().openRawResource(resourceId);
        final InputStreamReader isr = new InputStreamReader(iStream);
        final BufferedReader bReader = new BufferedReader(isr);

        String line;

        // An IOException only stops reading and is printed. Parsing then carries on with whatever
        // lines were collected up to that point.
        try {
            while((line = bReader.readLine()) != null) {
                if (line.startsWith("v ")) {
                    vertexes.add(line.substring(2));
                }
                if (line.startsWith("vt ")) {
                    textures.add(line.substring(3));
                }
                if (line.startsWith("f ")) {
                    faces.add(line.substring(2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The sizes allow three corners per face, each with 3 position floats and 2 texture
        // floats. For example, 100 faces give 900 vertex floats, 600 texture floats and 300
        // indices.
        final float vertexBuffer[] = new float[faces.size() * 3 * 3];
        final float textureBuffer[] = new float[faces.size() * 3 * 2];
        final short indexBuffer[] = new short[faces.size() * 3];
        int v = 0;
        int t = 0;
        int index = 0;

        for(String face : faces) {
            final String[] split = face.split(" ");
            for(String singleVertex: split) {
                // Each face corner gets its own sequential index, so no vertex is shared between
                // faces.
                indexBuffer[index] = (short) index;
                index = index + 1;

                final String[] vertexIndex = singleVertex.split("/");
                final String vertex = vertexes.get(Integer.parseInt(vertexIndex[0]) - 1);
                final String texture = textures.get(Integer.parseInt(vertexIndex[1]) - 1);
                final String[] vS = vertex.split(" ");
                final String[] tS = texture.split(" ");
                // Every number on the referenced "v" or "vt" line is appended, so v and t advance
                // by however many values those lines hold.
                for(String s : vS) {
                    vertexBuffer[v++] = Float.parseFloat(s);
                }
                for(String s : tS) {
                    textureBuffer[t++] = Float.parseFloat(s);
                }
            }
        }

        // The buffers are direct and in native byte order, sized at 4 bytes per float. Position is
        // reset to 0 after put so that readers start at the first element.
        FloatBuffer verticesBuffer = ByteBuffer.allocateDirect(vertexBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertexBuffer);
        verticesBuffer.position(0);
        FloatBuffer texCoordinateBuffer = ByteBuffer.allocateDirect(textureBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureBuffer);
        texCoordinateBuffer.position(0);

        output.setVerticesBuffer(verticesBuffer);
        output.setTexCoordinateBuffer(texCoordinateBuffer);
        // Only the count is passed on, which is three per face.
        output.setNumIndices(indexBuffer.length);
        
    }


}
