package util.storage;

import java.io.File;

/**
 * Checks of stored dictionary files and of the room for them.
 */
public final class FileVerifier {
    private FileVerifier() {
    }

    /** A file is whole when nothing of it remains to be fetched. */
    public static boolean verify(File file, long remainingBytes) {
        return file.isFile() && remainingBytes == 0;
    }

    public static boolean hasEnoughSpace(File directory, long bytes) {
        directory.mkdirs();
        return directory.getUsableSpace() >= bytes;
    }
}
