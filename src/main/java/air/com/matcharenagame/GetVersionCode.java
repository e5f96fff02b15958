package air.com.matcharenagame;

public class GetVersionCode
{
	public static void main(String[] args)
	{
		// Printed to standard output; this is the program's only output.
		String v = "0.1.81";
        System.out.println(v);
	}
}
