package danger.parsing;

public class WSPBinaryPDUParser
{
}
