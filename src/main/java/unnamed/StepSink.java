/*
 * A callback that receives one Step at a time.
 */
package unnamed;

public interface StepSink {
    void accept(Step step);
}
