/*
 * Exposes a script-callable "log" function. It evaluates its arguments in the calling context and
 * forwards a level, a message and optional extra strings to the host's logger, together with two
 * fixed flags given at construction.
 */
package ir.tapsell.plus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LogFunction extends NamedFunction {

    private final LogHost logger;
    private boolean flagFirst = false;
    private boolean flagSecond = false;

    public LogFunction(final LogHost logger,boolean flagFirst,boolean flagSecond) {
        super("log");
        this.logger = logger;
        this.flagFirst = flagFirst;
        this.flagSecond = flagSecond;
    }

    @Override
    public final ScriptValue call(final ScriptContext calling, final List args) {
        // Calls with no arguments are rejected before anything is evaluated.
        ScriptArgs.checkMinArgs("log", 1, args);
        if (args.size() == 1) {
            // With exactly one argument, that argument is the message and the level defaults to
            // INFO.
            LogHost.getLogger(this.logger).log(LogLevel.INFO, calling.evaluate((ScriptValue) args.get(0)).asString(), Collections.emptyList(),flagFirst,flagSecond);
            return ScriptValue.UNDEFINED;
        } else {
            // With two or more arguments, the first is evaluated as a number, converted to an int
            // and mapped to a LogLevel, and the second is the message.
            LogLevel level = LogLevel.fromValue(ScriptArgs.toInt(calling.evaluate((ScriptValue) args.get(0)).asNumber()));
            String messageToLog = calling.evaluate((ScriptValue) args.get(1)).asString();
            if (args.size() == 2) {
                LogHost.getLogger(this.logger).log(level, messageToLog, Collections.emptyList(),flagFirst,flagSecond);
                return ScriptValue.UNDEFINED;
            } else {
                List extraInfoList = new ArrayList();
                // At most three extras are kept, indices 2 to 4; for example, seven arguments log
                // indices 2, 3 and 4, and indices 5 and 6 are never evaluated.
                for (int i = 2; i < Math.min(args.size(), 5); i++) {
                    extraInfoList.add(calling.evaluate((ScriptValue) args.get(i)).asString());
                }
                LogHost.getLogger(this.logger).log(level, messageToLog, extraInfoList,flagFirst,flagSecond);
                return ScriptValue.UNDEFINED;
            }
        }
    }
}
