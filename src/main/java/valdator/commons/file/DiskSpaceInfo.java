/*
 * Holds a single value, the free space in bytes, which stays 0 until it is set.
 */
package valdator.commons.file;

public class DiskSpaceInfo 
{
    /**
     * free space in bytes
     */
    private long freeSpace = 0;

    public long getFreeSpace()
    {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace)
    {
        this.freeSpace = freeSpace;
    }
}
