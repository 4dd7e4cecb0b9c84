package danger.crypto;

/*
    A factory is responsible for producing controller object for this platform
*/
public class SimCryptoFactory extends CryptoFactory
{
    /* -- public methods -- */

    public     SHAImpl          makeSHAImpl()
    {
        // Each call builds a new instance, so callers never share hash, random, big-integer or
        // cipher state.
        return new SimSHA();
    }

    public     MD5Impl          makeMD5Impl()
    {
        return new SimMD5();
    }

    public     SecureRandomImpl makeSecureRandomImpl()
    {
        return new SimSecureRandom();
    }
    
    public     BigIntegerImpl   makeBigIntegerImpl()
    {
        return new SimBigIntegerImpl();
    }
    
    public     CipherImpl       makeCipherImpl()
    {
        return new SimCipherImpl();
    }
}
