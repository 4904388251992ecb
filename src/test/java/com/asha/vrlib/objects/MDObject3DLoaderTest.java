/*
 * Reads the sphere48 raw OBJ resource directly to count faces and collect its position and texture
 * lines. It then loads the same mesh through MDObject3DLoader.loadObj and waits up to ten seconds
 * for the callback. The test checks that the callback ran on a thread other than the test's own,
 * and that the buffers hold three corners per face: nine position floats, six texture floats and
 * three indices per face. Finally it checks that the last corner in each buffer matches the OBJ
 * data.
 */
package com.asha.vrlib.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.asha.vrlib.R;
import com.selnoza.vr800.AppTestBase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MDObject3DLoaderTest extends AppTestBase {

    @Test
    public void loadsTheSphereMeshOnItsOwnThread() throws Exception {
        List<String> v = new ArrayList<>();
        List<String> vt = new ArrayList<>();
        List<String> f = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.sphere48)))) {
            for (String line; (line = in.readLine()) != null; ) {
                // The trailing space in "v " keeps "vt " lines out of the position list.
                if (line.startsWith("v ")) v.add(line.substring(2));
                if (line.startsWith("vt ")) vt.add(line.substring(3));
                if (line.startsWith("f ")) f.add(line.substring(2));
            }
        }
        int faces = f.size();
        assertTrue(faces > 0);

        final Thread[] callbackThread = new Thread[1];
        final CountDownLatch done = new CountDownLatch(1);
        MDSphere3D48 sphere = new MDSphere3D48();
        MDObject3DLoader.loadObj(RuntimeEnvironment.getApplication(), sphere, new MDObject3DLoader.LoadComplete() {
            @Override
            public void onComplete(MDAbsObject3D object3D) {
                callbackThread[0] = Thread.currentThread();
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The callback's thread is recorded in a one-slot array because the anonymous class can
        // only write through an effectively final local.
        assertNotSame(Thread.currentThread(), callbackThread[0]);

        assertEquals(faces * 9, sphere.getVerticesBuffer().remaining());
        assertEquals(faces * 6, sphere.getTexCoordinateBuffer().remaining());
        assertEquals(faces * 3, sphere.getNumIndices());
        // The last corner of the last face lands at the end of both buffers (OBJ indices count from 1).
        String[] corner = f.get(faces - 1).split(" ")[2].split("/");
        String[] xyz = v.get(Integer.parseInt(corner[0]) - 1).split(" ");
        String[] uv = vt.get(Integer.parseInt(corner[1]) - 1).split(" ");
        for (int i = 0; i < 3; i++) {
            // The last three position floats start at faces*9-3. A delta of 0 demands an exact
            // match with the parsed text.
            assertEquals(Float.parseFloat(xyz[i]), sphere.getVerticesBuffer().get(faces * 9 - 3 + i), 0f);
        }
        for (int i = 0; i < 2; i++) {
            assertEquals(Float.parseFloat(uv[i]), sphere.getTexCoordinateBuffer().get(faces * 6 - 2 + i), 0f);
        }
    }
}
