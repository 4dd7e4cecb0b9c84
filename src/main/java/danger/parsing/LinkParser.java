package danger.parsing;

public class LinkParser
{
}
