package unnamed;

/**
 * Concrete {@link ChainedRuleBase} specialisation that chains {@link FadeTransition} and
 * {@link TerminalStep} rules one after another.
 */
public final class ChainedRuleSet extends ChainedRuleBase {

    public ChainedRuleSet() {
        this.parallel = false;
        // Rules are chained in call order, and parallel is cleared before any rule is added.
        this.addRule(new FadeTransition(2))
                .addRule(new TerminalStep())
                .addRule(new FadeTransition(1));
    }
}
