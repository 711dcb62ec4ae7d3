package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.animation.MeshBuffer;
import app.animation.MotionPotion;

@RunWith(RobolectricTestRunner.class)
public class StarActorMotionTest {

    // A potion from the text format, played by a star: frame 0 has no nxf line and steps on to
    // frame 1 after frame 1's nxut wait; frame 1's nxf goes back to frame 0 after frame 0's wait.
    @Test
    public void parsedPotionDrivesTheStar() throws Exception {
        MotionPotion potion = new MotionPotion();
        potion.parseText(new ByteArrayInputStream(String.join("\n",
                "motionPotion",
                "frame",
                "mc 0 fixed 5",
                "mt 1 fixed 9",
                "vis 0 true",
                "vis 1 false",
                "trans x set fixed 2",
                "trans y add fixed 0.5",
                "rotate z add fixed 30",
                "nxut fixed 100",
                "frame",
                "mt 1 fixed 11",
                "nxf fixed 0",
                "nxut fixed 50").getBytes(StandardCharsets.UTF_8)));

        StarActor star = new StarActor();
        star.shapes = new MeshBuffer[] {shape(), shape()};
        star.shapes[1].setVisible(true);
        star.parts = new MotionPotion[] {potion};
        star.setColorIndex(0);
        star.changed = star.active = star.enabled = true;

        star.update(1000);
        assertEquals(205, star.shapes[0].colorIndex);
        assertEquals(309, star.shapes[1].texCoordIndex);
        assertTrue(star.shapes[0].visible);
        assertFalse(star.shapes[1].visible);
        assertEquals(2f, star.positions.x, 0f);
        assertEquals(0.5f, star.positions.y, 0f);
        assertEquals(30f, star.normals.z, 0f);
        assertEquals(1, potion.flags);

        star.update(1049);
        assertEquals(309, star.shapes[1].texCoordIndex);
        star.update(1050);
        assertEquals(311, star.shapes[1].texCoordIndex);
        assertEquals(0, potion.flags);
        star.update(1149);
        assertEquals(30f, star.normals.z, 0f);
        star.update(1150);
        assertEquals(60f, star.normals.z, 0f);
    }

    // Row k of the section tables maps list index i to section number 100 k + i.
    private static MeshBuffer shape() {
        MeshBuffer shape = new MeshBuffer(new float[0]);
        for (int k = 0; k < 4; k++) {
            shape.channelValues[k] = new float[16];
            for (int i = 0; i < 16; i++) shape.channelValues[k][i] = 100 * k + i;
        }
        return shape;
    }
}
