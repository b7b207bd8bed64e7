package ir.tapsell.plus;

/**
 * Stand-in for the multi-picture picker library's Glide image engine (not served by any
 * registry). The stand-in picker hands the choice to the system's picker, which draws its own
 * thumbnails, so the engine has nothing to do.
 */
public class PickerImageEngine {
}
