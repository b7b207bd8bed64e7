/*
 * Turns a ReportEvent into a string and sends it: buildReport lets the appender add to the event's
 * parameters and then formats them, and report hands that string to the sender.
 */
package ir.tapsell.plus;

import java.util.Map;

public final class EventReporter implements ReportHandler {
    private final ReportSender sender;
    private final ParamsFormatter formatter;
    private final ParamsAppender appender;

    public EventReporter(ReportSender sender, ParamsFormatter formatter, ParamsAppender appender) {
        this.sender = sender;
        this.formatter = formatter;
        this.appender = appender;
    }

    @Override // ir.tapsell.plus.ReportHandler
    public final String buildReport(ReportEvent event) {
        ParamsAppender paramsAppender = this.appender;
        Map params = event.getParams();
        // The map passed to format is the same reference given to append, so entries the appender
        // adds in place end up in the formatted string.
        paramsAppender.append(params);
        return this.formatter.format(params);
    }

    @Override // ir.tapsell.plus.ReportHandler
    public final void report(ReportEvent event) {
        this.sender.send(buildReport(event));
    }
}
