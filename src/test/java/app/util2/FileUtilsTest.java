package app.util2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file names and paths that the message sender and the upload tracker work out. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, int bytes) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    @Test
    public void aNewFileNeverTakesTheNameOfAnExistingOne() throws IOException {
        String path = file("a.jpg", 1).getPath();
        file("a-1.jpg", 1);
        assertEquals(new File(folder.getRoot(), "a-2.jpg").getPath(), FileUtils.getUniquePath(path));
        assertEquals(new File(folder.getRoot(), "b.jpg").getPath(), FileUtils.getUniquePath(new File(folder.getRoot(), "b.jpg").getPath()));

        File dotted = folder.newFolder("d.x");
        String plain = file("d.x/clip", 1).getPath();
        assertEquals(new File(dotted, "clip-1").getPath(), FileUtils.getUniquePath(plain));
    }

    @Test
    public void anUploadIsReportedByTheTypeAndSizeOfTheFileItWasWrittenFrom() throws IOException {
        String photo = file("p.jpg", 25 * 1024).getPath();
        assertEquals("jpg", FileUtils.getFileExtension(photo + ".temp"));
        assertEquals("30k", FileUtils.getFileSizeLabel(photo + ".temp"));
        assertEquals(25f, FileUtils.getFileSizeKb(photo + ".temp"), 0f);
        assertEquals("10k", FileUtils.getFileSizeLabel(file("tiny.png", 10 * 1024 + 900).getPath()));
        assertEquals("20k", FileUtils.getFileSizeLabel(file("even.png", 20 * 1024).getPath()));
        assertEquals("10k", FileUtils.getFileSizeLabel(folder.getRoot() + "/missing.mp4"));
    }

    @Test
    public void namesAndPathsComeOutOfFileUrisAndPaths() {
        assertEquals("/sdcard/DCIM/a b.jpg", FileUtils.resolveFilePath("file:///sdcard/DCIM/a%20b.jpg"));
        assertEquals("/sdcard/x.jpg", FileUtils.resolveFilePath("/sdcard/x.jpg"));
        assertEquals("clip", FileUtils.getFileNameWithoutExtension("/d/clip.mov"));
        assertEquals("movie", FileUtils.getFileNameWithoutExtension("/d/movie"));
    }
}
