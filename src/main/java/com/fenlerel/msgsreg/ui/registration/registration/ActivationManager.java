/*
 * Treats the app as activated when a private file named .activated can be opened. Only a missing
 * file means not activated, and an IOException while closing still returns true.
 */
package com.fenlerel.msgsreg.ui.registration.registration;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ActivationManager
{
    private final static String ACTIVATED_FILE_NAME = ".activated";
    
    public static boolean isActivated(Context context)
    {
        try
        {
            FileInputStream fi = context.openFileInput(ACTIVATED_FILE_NAME);
            fi.close();
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        catch (IOException e)
        {
        }
        
        return true;
    }
}
