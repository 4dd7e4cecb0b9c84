package danger.parsing;

public class Mailto
{
}
