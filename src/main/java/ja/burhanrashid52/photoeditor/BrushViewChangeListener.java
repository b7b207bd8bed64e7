package ja.burhanrashid52.photoeditor;

/**
 * Told by BrushDrawingView when a stroke is finished (added), undone (removed), and when drawing
 * starts and stops.
 */
interface BrushViewChangeListener {

    void onViewAdd(BrushDrawingView brushDrawingView);

    void onViewRemoved(BrushDrawingView brushDrawingView);

    void onStartDrawing();

    void onStopDrawing();
}
