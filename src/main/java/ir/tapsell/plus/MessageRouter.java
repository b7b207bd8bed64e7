/*
 * Dispatches command calls to handlers by name: the constructor registers each handler set under
 * every command id it lists, and route sends a CommandCall to the matching handler or a fallback,
 * while any other value passes through unchanged.
 */
package ir.tapsell.plus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MessageRouter {
    private Map handlers = new HashMap<>();
    private FallbackCommandHandler defaultHandler = new FallbackCommandHandler();

    public MessageRouter() {
        registerHandler(new BuiltinFunctions());
        registerHandler(new StandardFunctions());
        registerHandler(new CommonFunctions());
        registerHandler(new LogicalFunctions());
        registerHandler(new UtilityFunctions());
        registerHandler(new AuxiliaryFunctions());
        registerHandler(new ExtensionFunctions());
    }

    private final void registerHandler(CommandHandler handler) {
        List commands = handler.commands;
        Iterator iterator = commands.iterator();

        while(iterator.hasNext()) {
            CommandId command = (CommandId)iterator.next();
            String key = command.toString();
            // Keyed by the id's string form; if two handlers list the same id, the one registered
            // later in the constructor wins.
            this.handlers.put(key, handler);
        }

    }

    public final Value route(ExecutionContext context, Value value) {
        Checks.verify(context);
        Value result;
        if (value instanceof CommandCall) {
            ArrayList arguments = ((CommandCall)value).getArguments();
            String name = ((CommandCall)value).getName();
            // Names with no registered handler go to the fallback, which receives the same name
            // and arguments.
            CommandHandler handler = (CommandHandler) (this.handlers.containsKey(name) ? this.handlers.get(name) : this.defaultHandler);
            result = handler.execute(name, context, arguments);
        } else {
            result = value;
        }

        return result;
    }


}
