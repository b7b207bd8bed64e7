/*
 * Builds a lookup table from each DownloadStatus ordinal to a fixed case number from 1 to 10, so
 * code can branch on DownloadStatus with stable integers.
 */
package ir.tapsell.plus;

public abstract class DownloadStateMapping {
    /**
     * Sized by values().length, so every status has a slot. A status not assigned below keeps 0,
     * which matches no case. Example: COMPLETED maps to 1 and REMOVED maps to 10.
     */
    public static final int[] $SwitchMap$ir$tapsell$plus$DownloadStatus = new int[DownloadStatus.values().length];

    static {
        $SwitchMap$ir$tapsell$plus$DownloadStatus[DownloadStatus.COMPLETED.ordinal()] = 1;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[DownloadStatus.DOWNLOADING.ordinal()] = 2;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[DownloadStatus.QUEUED.ordinal()] = 3;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[DownloadStatus.PAUSED.ordinal()] = 4;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[DownloadStatus.CANCELLED.ordinal()] = 5;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[DownloadStatus.FAILED.ordinal()] = 6;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[DownloadStatus.ADDED.ordinal()] = 7;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[DownloadStatus.NONE.ordinal()] = 8;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[DownloadStatus.DELETED.ordinal()] = 9;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[DownloadStatus.REMOVED.ordinal()] = 10;
    }
}
