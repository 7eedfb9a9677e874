package com.example.risenstapp.jobs;

import com.example.risenstapp.StartApp;

import java.util.List;

/** A job run from the start: the program starts, the user logs in as zhangsan, then takes the steps. */
public abstract class JobTest extends StartApp {

    /** Starts, logs in, runs the steps ("a;b;c") and returns the texts of the screen they end on. */
    protected List<String> steps(String steps) throws Exception {
        // server stays null until start() runs, so only the first call starts and logs in. Later
        // calls go on from the current screen.
        if (server == null) {
            start();
            steps = "type:edtUserName=zhangsan;type:edtPassword=123456;click:btnLogin;" + steps;
        }
        // split drops trailing empty pieces, so "" after the login adds no step. On a later call,
        // "" yields one empty step.
        for (String s : steps.split(";")) {
            try {
                step(s);
            } catch (AssertionError notYetShown) {
                // on a loaded machine the screen may still be filling: the user waits for it, then taps
                settle();
                // Only one retry is made; a second AssertionError fails the test.
                step(s);
            }
        }
        return show(top());
    }
}
