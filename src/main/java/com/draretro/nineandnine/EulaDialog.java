/*
 * Shows the licence text from the raw eula resource in a cancelable alert with an OK button.
 * readRawText loads the resource into a StringBuilder, buildEulaDialog puts that text and the
 * title into a builder, and showEula adds the button and displays the dialog.
 */
package com.draretro.nineandnine;

import android.app.AlertDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class EulaDialog {

    /**
     * Adds a '\n' after every line, including the last, so lines "a" and "b" become "a\nb\n"; an
     * empty resource gives empty text.
     */
    private static CharSequence readRawText(Context context, int resId)
    {
       BufferedReader inputReader = null;
       CharSequence ret = "";

       try 
       {
          inputReader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId)));
          
          StringBuilder textBuilder = new StringBuilder();
          ret = textBuilder;
          String line;
          while(( line = inputReader.readLine()) != null) 
          {
             textBuilder.append(line).append('\n');
          }
       } 
       catch (IOException e) 
       {
          // A read failure throws away any partial text, so the dialog shows an empty message.
          ret = "";
       } 
       finally 
       {
          // The reader is null only if setting it up failed; a failing close is ignored because
          // the text has already been read.
          if (inputReader != null) {
             try 
             {
                inputReader.close();
             } 
             catch (IOException e) 
             {
             }
          }
       }
       return ret;
    }
    
    static void showEula(final Context context) 
    {
    	AlertDialog.Builder builder = buildEulaDialog(context);
    	// A null listener still closes the dialog, because alert buttons dismiss it after a click.
    	builder.setPositiveButton(android.R.string.ok, null);
    	builder.show();
    }
    
    private static AlertDialog.Builder buildEulaDialog(final Context context) 
    {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setCancelable(true);
    	builder.setTitle(R.string.eula_title);
    	builder.setMessage(readRawText(context,R.raw.eula));
    	return builder;
    }
}
