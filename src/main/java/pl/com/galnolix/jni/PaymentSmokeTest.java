/*
 * Runs one 3.10 card payment through a TJNIMain initialized from a fixed directory, printing
 * markers around the call and the stack trace of any failure.
 */
package pl.com.galnolix.jni;

class PaymentSmokeTest implements Runnable
{
	@Override
	public void run()
	{
		try
		{
			TJNIMain processor = new TJNIMain("C:\\Program Files (x86)\\Vendor\\pcpos7\\");
			processor.initialize();
			
			System.out.println("-> processPayment");
			
			processor.processPayment("3.10");
			
			System.out.println("<- processPayment");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

}
