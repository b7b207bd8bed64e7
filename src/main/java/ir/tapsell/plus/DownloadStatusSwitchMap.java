/*
 * Builds two lookup tables that turn a DownloadStatus ordinal into a small case number. A status
 * left unassigned keeps the value 0.
 */
package ir.tapsell.plus;

public abstract class DownloadStatusSwitchMap {
    /**
     * Each table has one slot per constant, so every status can be indexed. This table gives
     * numbers only to ADDED, QUEUED and COMPLETED, as 1, 2 and 3.
     */
    public static final int[] $SwitchMap$ir$tapsell$plus$DownloadStatus = new int[DownloadStatus.values().length];
    public static final int[] $SwitchMap$ir$tapsell$plus$DownloadStatus$;

    static {
        DownloadStatus added = DownloadStatus.ADDED;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[added.ordinal()] = 1;
        DownloadStatus queued = DownloadStatus.QUEUED;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[queued.ordinal()] = 2;
        DownloadStatus completed = DownloadStatus.COMPLETED;
        $SwitchMap$ir$tapsell$plus$DownloadStatus[completed.ordinal()] = 3;
        // The second table numbers ten statuses from 1 to 10 in a different order. For example,
        // QUEUED maps to 6 here but to 2 in the first table.
        $SwitchMap$ir$tapsell$plus$DownloadStatus$ = new int[DownloadStatus.values().length];
        $SwitchMap$ir$tapsell$plus$DownloadStatus$[completed.ordinal()] = 1;
        $SwitchMap$ir$tapsell$plus$DownloadStatus$[DownloadStatus.FAILED.ordinal()] = 2;
        $SwitchMap$ir$tapsell$plus$DownloadStatus$[DownloadStatus.CANCELLED.ordinal()] = 3;
        $SwitchMap$ir$tapsell$plus$DownloadStatus$[DownloadStatus.DELETED.ordinal()] = 4;
        $SwitchMap$ir$tapsell$plus$DownloadStatus$[DownloadStatus.PAUSED.ordinal()] = 5;
        $SwitchMap$ir$tapsell$plus$DownloadStatus$[queued.ordinal()] = 6;
        $SwitchMap$ir$tapsell$plus$DownloadStatus$[DownloadStatus.REMOVED.ordinal()] = 7;
        $SwitchMap$ir$tapsell$plus$DownloadStatus$[DownloadStatus.DOWNLOADING.ordinal()] = 8;
        $SwitchMap$ir$tapsell$plus$DownloadStatus$[added.ordinal()] = 9;
        $SwitchMap$ir$tapsell$plus$DownloadStatus$[DownloadStatus.NONE.ordinal()] = 10;
    }
}
