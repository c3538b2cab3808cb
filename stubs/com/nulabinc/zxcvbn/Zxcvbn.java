// Stand-in for zxcvbn4j's password strength estimator; hands on to me.gosimple:nbvcxz.
package com.nulabinc.zxcvbn;

import me.gosimple.nbvcxz.Nbvcxz;

public class Zxcvbn {
    private final Nbvcxz estimator = new Nbvcxz();

    public Strength measure(String password) {
        return new Strength(estimator.estimate(password).getBasicScore());
    }
}
