package com.tonyodev.fetch2core;

/**
 * Stand-in for Fetch2's download block (com.tonyodev.fetch2core), which no registry serves. The
 * stand-in's Fetch downloads in one piece and makes none.
 */
public class DownloadBlock {
}
