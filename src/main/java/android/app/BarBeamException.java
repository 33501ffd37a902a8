/*
 * A checked exception type whose four constructors match those of Exception, but each throws a
 * RuntimeException, so no instance can ever be built.
 */
package android.app;

public class BarBeamException extends Exception {
    public BarBeamException() { 
      throw new RuntimeException("Stub!"); 
    }

    public BarBeamException(java.lang.String detailMessage, java.lang.Throwable throwable) { 
      throw new RuntimeException("Stub!"); 
    }

    public BarBeamException(java.lang.String detailMessage) { 
      throw new RuntimeException("Stub!"); 
    }

    public BarBeamException(java.lang.Throwable throwable) { 
      throw new RuntimeException("Stub!"); 
    }

}
