/*
 * Base for named-command handlers, where commands holds names compared after
 * CommandNames.normalize. throwUnsupported never returns: it throws UnsupportedOperationException
 * for known names and IllegalArgumentException for others.
 */
package ir.tapsell.plus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for handlers that execute named commands.
 */
public abstract class CommandHandler {

    final List commands = new ArrayList();

    protected CommandHandler() {
    }

    public abstract CommandResult execute(String mCommand, CommandSession session, List arguments);

    final CommandResult throwUnsupported(String mCommand) {
        if (commands.contains(CommandNames.normalize(mCommand))) {
            throw new UnsupportedOperationException("Command not implemented: " + mCommand);
        } else {
            throw new IllegalArgumentException("Command not supported");
        }
    }
}
