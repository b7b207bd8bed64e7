/*
 * Evaluates the AND, NOT and OR commands that the constructor registers, and evaluates argument
 * Values through the supplied Evaluator only when needed. AND and OR return the deciding operand
 * itself, while NOT returns a new BooleanValue. Any other command name goes to throwUnsupported.
 */
package ir.tapsell.plus;

import java.util.List;

public final class LogicalFunctions extends CommandHandler {
    protected LogicalFunctions() {
        this.commands.add(CommandName.AND);
        this.commands.add(CommandName.NOT);
        this.commands.add(CommandName.OR);
    }

    // AND and OR short-circuit: the second operand is only evaluated when needed.
    @Override // ir.tapsell.plus.CommandHandler
    public final Value execute(String commandName, Evaluator evaluator, List list) {
        switch (CommandUtils.parseCommand(commandName)) {
            case AND: {
                // The argument count is checked before the list is indexed.
                CommandUtils.checkArgCount(CommandName.AND, 2, list);
                Value first = evaluator.evaluate((Value) list.get(0));
                // AND(false, y) returns the first value without evaluating y. AND(true, y) returns
                // y's evaluated value, which need not be a BooleanValue.
                if (!first.toBoolean()) {
                    return first;
                }
                return evaluator.evaluate((Value) list.get(1));
            }
            case NOT: {
                CommandUtils.checkArgCount(CommandName.NOT, 1, list);
                Value operand = evaluator.evaluate((Value) list.get(0));
                return new BooleanValue(!operand.toBoolean());
            }
            case OR: {
                CommandUtils.checkArgCount(CommandName.OR, 2, list);
                Value first = evaluator.evaluate((Value) list.get(0));
                // This mirrors AND: a truthy first value is returned as it is, otherwise the
                // second operand's value is returned.
                if (first.toBoolean()) {
                    return first;
                }
                return evaluator.evaluate((Value) list.get(1));
            }
            default:
                return super.throwUnsupported(commandName);
        }
    }
}
