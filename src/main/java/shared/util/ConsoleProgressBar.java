/*
 * Draws the migration's progress as a single console line that is redrawn in place, reading the
 * migrated row count, the total row count, the operating system name, the current date and the
 * finished flag from Global. run calls updateProgress once a second until the row count read
 * equals the total or the thread is interrupted. The total is read lazily, so it can be stored in
 * Global after this object is built. Once Global reports the migration finished, the bar is drawn
 * full at 100%.
 */
package shared.util;

import shared.Global;

/**
 *
 * This class is responsible for displaying total progress of the migration process
 *
 */
public class ConsoleProgressBar implements Runnable {

    /**
     * 1 (or 0) marks the total as not yet known, which makes updateProgress fetch it from Global
     * again on each call.
     */
    private long totalItems = 1L;
    private long currentItem;

    public ConsoleProgressBar() {

    }

    public void updateProgress() {
        currentItem = Global.getNumberOfRows();
        if (totalItems == 1L || totalItems == 0L) {
            totalItems = Global.getPostgresSumRowCount();
        }

        // completed is the truncated percentage: 250 of 1000 rows gives 25, so the bar gets 25/5 =
        // 5 filled cells and 20 - 5 = 15 blank cells, always 20 cells in all.
        final int minimum = 0;
        final int maximum = 100;
        final int incremental = 5; // 5 means we will

        // increase the progress bar every 5 percent.
        final int completed = (int) (minimum + ((double) currentItem / totalItems) * (maximum - minimum));

        String progressBar = "Progress: |";
        // On Linux the bar is filled with '=', and on other systems with the full-block character
        // U+2588.
        if (Global.getOperatingSystem().equals("Linux")) {

            // A new char[n] holds n '\0' characters, so replacing '\0' yields a run of exactly n
            // fill characters or spaces.
            progressBar = new StringBuilder(progressBar) // Progress: |====       |
                    .append(new String(new char[completed / incremental]).replace('\0', '=')).append(new String(new char[maximum / incremental - completed / incremental]).replace('\0', ' '))
                    .append("|").toString();
        } else {
            progressBar = new StringBuilder(progressBar) // Progress: |████       |
                    .append(new String(new char[completed / incremental]).replace('\0', '\u2588')).append(new String(new char[maximum / incremental - completed / incremental]).replace('\0', ' '))
                    .append("|").toString();
        }

        // Once finished, the bar and the percentage are forced to 20 cells and 100, whatever the
        // row counts say.
        if (Global.getIsMigrationFinished()) {
            if (Global.getOperatingSystem().equals("Linux")) {
                // if the process has finished, then it will output 100% completion
                progressBar = new StringBuilder("Progress: |")
                        .append(new String(new char[maximum / incremental]).replace('\0', '='))
                        .append("|").toString();

                String leftPart = new StringBuilder("Migrating row ").append(currentItem).append(" of ").append(totalItems)
                        .append(" ").append(" Current date: ").append(Global.getCurrentDateBeingMigrated()).toString();

                String rightPart = new StringBuilder(progressBar).append(" ").append(maximum)
                        .append("% ").append(leftPart).toString();

                // The leading "\r" returns the cursor to the start of the line, so each frame
                // overwrites the previous one instead of adding a new line.
                System.out.print(new StringBuilder("\r").append(rightPart).toString());
            } else {
                // if the process has finished, then it will output 100% completion
                progressBar = new StringBuilder("Progress: |")
                        .append(new String(new char[maximum / incremental]).replace('\0', '\u2588'))
                        .append("|").toString();

                String leftPart = new StringBuilder("Migrating row ").append(currentItem).append(" of ").append(totalItems)
                        .append(" ").append(" Current date: ").append(Global.getCurrentDateBeingMigrated()).toString();

                String rightPart = new StringBuilder(progressBar).append(" ").append(maximum)
                        .append("% ").append(leftPart).toString();

                System.out.print(new StringBuilder("\r").append(rightPart).toString());
            }

        } else {
            String leftPart = new StringBuilder("Migrating row ").append(currentItem).append(" of ").append(totalItems)
                    .append(" ").append(" Current date: ").append(Global.getCurrentDateBeingMigrated()).toString();

            String rightPart = new StringBuilder(progressBar).append(" ").append(completed)
                    .append("% ").append(leftPart).toString();

            System.out.print(new StringBuilder("\r").append(rightPart).toString());
        }
    }

    @Override
    public void run() {
        try {
            // currentItem only changes inside updateProgress, so the loop stops after the frame
            // that read a count equal to the total. Thread.interrupted clears the flag, and an
            // interrupt during sleep is caught and ends the loop silently.
            while ((currentItem != totalItems) && !Thread.interrupted()) {
                updateProgress();
                Thread.sleep(1000L);
            }
        } catch (InterruptedException e) {
        }
    }
}
