// Stand-in for Minecraft: where problems found while saving or loading are reported.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> { };

    void report(String problem);

    /** Keeps every reported problem, for the host's log. */
    final class Collector implements ProblemReporter {
        private final List<String> problems = new ArrayList<>();

        @Override
        public void report(String problem) {
            problems.add(problem);
        }

        public List<String> problems() {
            return List.copyOf(problems);
        }
    }
}
