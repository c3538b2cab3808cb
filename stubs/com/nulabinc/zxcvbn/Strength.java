// Stand-in for zxcvbn4j's estimate result.
package com.nulabinc.zxcvbn;

public class Strength {
    private final int score;

    Strength(int score) {
        this.score = score;
    }

    /** 0 (guessable) to 4 (very hard to guess). */
    public int getScore() {
        return score;
    }
}
