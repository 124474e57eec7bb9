/*
 * Builds the elliptic-curve setup for one key exchange from one of two hex tables of curve
 * parameters and exposes it through public fields. The constructor parses the chosen table into
 * the six BigInteger fields. initProtocol then turns them into the curve, the base point, the
 * domain parameters and a key pair generator seeded with SecureRandom. Callers read domainParams
 * to decode peer points and exchange to generate ephemeral key pairs.
 */
package app.crypto.exchange;

import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Holds one curve choice; the helper creates a new instance for each exchange call.
 */
public class KeyExchangeSession {


    // 测试曲线参数（十六进制）
    private static final String[] curveParamsTest ={

            "8542D69E4C044F18E8B92435BF6FF7DE457283915C45517D722EDB8B08F1DFC3", // p
            "787968B4FA32C3FD2417842E73BBFEFF2F3C848B6831D7E0EC65228B3937E498", // a
            "63E4C6D3B23B0C849CF84241484BFE48F61D59A5B16BA06E6E12D1DA27C5249A", // b
            "8542D69E4C044F18E8B92435BF6FF7DD297720630485628D5AE74EE7C32E79B7", // n
            "421DEBD61B62EAB6746434EBC3CC315E32220B3BADD50BDC4C4E6C147FEDD43D", // Gx
            "0680512BCBB42C07D47349D2153B70C4E5D7FDFCBFA36EA1A85841B9E46E09A2"  // Gy
    };


    // 默认曲线参数（十六进制）
    private static final String[] curveParamsDefault={
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", // p
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", // a
            "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", // b
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", // n
            "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", // Gx
            "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0"  // Gy
    };


    // 素数域模数p
    private BigInteger prime;
    // 椭圆曲线方程中的参数a
    private BigInteger coefA;
    // 椭圆曲线方程中的参数b
    private BigInteger coefB;
    // 基点G的阶
    private BigInteger order;
    // 基点坐标x值
    private BigInteger baseX;
    // 基点坐标y值
    private BigInteger baseY;

    // 基点x坐标的域元素
    private ECFieldElement curveGParams;
    // 基点y坐标的域元素
    private ECFieldElement curveHParams;
    // 椭圆曲线
    public ECCurve domainParams;
    // 基点G
    public ECPoint keyPair;
    // 曲线域参数
    private ECDomainParameters protocol;
    // 密钥对生成器
    public ECKeyPairGenerator exchange;



    /**
     * true selects curveParamsDefault and false selects curveParamsTest. Both tables list p, a, b,
     * n, Gx and Gy in that order, as their labels state, and each value is parsed as base 16.
     */
    public KeyExchangeSession(boolean useDefaultParams) {

            if (useDefaultParams) {
                prime = new BigInteger(curveParamsDefault[0], 16);
                coefA = new BigInteger(curveParamsDefault[1], 16);
                coefB = new BigInteger(curveParamsDefault[2], 16);
                order = new BigInteger(curveParamsDefault[3], 16);
                baseX = new BigInteger(curveParamsDefault[4], 16);
                baseY = new BigInteger(curveParamsDefault[5], 16);

            } else {
                prime = new BigInteger(curveParamsTest[0], 16);
                coefA = new BigInteger(curveParamsTest[1], 16);
                coefB = new BigInteger(curveParamsTest[2], 16);
                order = new BigInteger(curveParamsTest[3], 16);
                baseX = new BigInteger(curveParamsTest[4], 16);
                baseY = new BigInteger(curveParamsTest[5], 16);
            }

            // initProtocol reads all six fields, so it must run only after either branch has set
            // them.
            initProtocol();

    }

    /**
     * The base point keyPair is built on domainParams from the two field elements, and protocol
     * pairs it with order; the false flag turns off point compression for that point.
     */
    private void initProtocol() {


            // 基点x坐标
             curveGParams = new ECFieldElement.Fp(prime, baseX);
            // 基点y坐标
             curveHParams = new ECFieldElement.Fp(prime, baseY);

            // 椭圆曲线
             domainParams = new ECCurve.Fp(prime, coefA, coefB);

            // 基点
             keyPair = new ECPoint.Fp(domainParams, curveGParams, curveHParams, false);

            // 曲线域参数
             protocol = new ECDomainParameters(domainParams, keyPair, order);

            // 密钥生成参数
            ECKeyGenerationParameters sp = new ECKeyGenerationParameters(protocol, new SecureRandom());

            // 密钥对生成器

             exchange = new ECKeyPairGenerator();
            // The generator draws private scalars from the SecureRandom given here, and each
            // session gets its own generator.
            exchange.init(sp);
    }


}
