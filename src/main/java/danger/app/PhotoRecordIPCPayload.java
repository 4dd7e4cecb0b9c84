package danger.app;

public class PhotoRecordIPCPayload
{
}
