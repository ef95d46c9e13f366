/*
 * Reads name=value pairs from a command-line argument array. Each lookup scans the array for the
 * first entry starting with the name followed by '='. The optional getters return null or 0 when
 * it is absent, while the required getters pass the name to an ArgumentErrorHandler and throw the
 * exception it returns. The default handler logs the missing name and the usage text, then ends
 * the process with status 1.
 */
package com.alvero.util.args;

import com.alvero.logging.ConsoleLogPublisher;
import com.alvero.logging.Logger;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings ("WeakerAccess")
public final class Arguments
{
    @NotNull
    private final String[] args;

    @NotNull
    private String usage = "";
    
    public final @NotNull String getUsage()
    {
        String result = this.usage;
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
    
    public final void setUsage(@NotNull String usage)
    {
        if (usage == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.usage = usage;
    }

    // The usage text is read when the handler runs, so setUsage may be called after construction
    // and still be shown.
    @NotNull
    private ArgumentErrorHandler errorHandler = new ArgumentErrorHandler()
    {
        @Override
        public @NotNull RuntimeException missingArgument(@NotNull String argName)
        {
            if (argName == null) {
              throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            Logger.info("Missing \"" + argName + "\" parameter.");
            String usage = getUsage();
            if (!usage.isEmpty()) {
                Logger.info("Usage:\n" + usage);
            }
            // System.exit does not return normally, so the exception below never reaches getValue
            // under the default handler.
            System.exit(1);
            return new RuntimeException();
        }
    };
    
    public final @NotNull ArgumentErrorHandler getErrorHandler()
    {
        ArgumentErrorHandler result = this.errorHandler;
        if (result == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
    
    public final void setErrorHandler(@NotNull ArgumentErrorHandler errorHandler)
    {
        if (errorHandler == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.errorHandler = errorHandler;
    }

    // Keeps the given array itself; a null entry makes every later lookup throw
    // NullPointerException from startsWith.
    public Arguments(@NotNull String... args)
    {
      if (args == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.args = args;
    }

    // Sends log output to the console without a header.
    public void logToConsole()
    {
        ConsoleLogPublisher logPublisher = new ConsoleLogPublisher();
        logPublisher.setWriteHeader(false);
        Logger.getInstance().addPublisher(logPublisher);
    }

    public boolean isEmpty()
    {
        return args.length == 0;
    }

    public int size()
    {
        return args.length;
    }

    // First match wins: with "port=80" and "port=90" the result is "80", and "port=" gives an
    // empty string, not null. Matching is case-sensitive and needs the '='.
    public final @Nullable String getOptionalValue(@NotNull String argumentName)
    {
      if (argumentName == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      String prefix = argumentName + "=";
      for (String arg: args) {
            if (arg.startsWith(prefix)) {
                return arg.substring(prefix.length());
            }
        }
        return null;
    }

    public final @NotNull String getValue(@NotNull String argumentName)
    {
      if (argumentName == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      String result = getOptionalValue(argumentName);
      if (result != null){
        return result;
      }
      // The handler only builds the exception; this line throws it.
      throw errorHandler.missingArgument(argumentName);
    }

    public final @NotNull File getFile(@NotNull String argumentName)
    {
      if (argumentName == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      String value = getValue(argumentName);
      return new File(value);
    }

    // An absent argument gives 0, so 0 cannot be told apart from a missing one; a non-numeric
    // value throws NumberFormatException.
    public final int getOptionalInt(@NotNull String argumentName)
    {
      if (argumentName == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      String value = getOptionalValue(argumentName);
        return value != null ? Integer.parseInt(value) : 0;
    }

    // A missing argument goes to the error handler, while a present but non-numeric value throws
    // NumberFormatException.
    public final int getInt(@NotNull String argumentName)
    {
      if (argumentName == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      String value = getValue(argumentName);
        return Integer.parseInt(value);
    }
}
