/*
 * Defines an action that may throw, and handleProcedure runs it, printing any Exception instead of
 * passing it on.
 */
package com.ixtaren.extremedisasters.utils;

public interface Procedure {
    void invoke() throws Exception;
    static void handleProcedure(Procedure proc) {
        try {
            proc.invoke();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
