/*
 * Builds the request that registers this device's signing key and the signed answer to a signing
 * request, using the SDK's key, certificate and signing singletons. createCertificate first calls
 * createDeviceId, which saves the user id, generates a software key pair and initialises the
 * signer, then reads the id from a CSR subject. It then packs a PEM CSR and device details into a
 * request. createRequestSign later puts that id into server-supplied XML, signs it and returns the
 * result as Base64.
 */
package com.ixreria.utils

import android.app.Activity
import android.util.Base64
import androidx.annotation.Keep
import com.fenmevex.sdk.GoSignPreferences
import com.fenmevex.sdk.apis.ras.requests.CreateCertificateRequest
import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse
import com.fenmevex.sdk.managers.CertificateManager
import com.fenmevex.sdk.managers.KeypairManager
import com.fenmevex.sdk.managers.SigningManager
import com.fenmevex.sdk.utils.Utils
import com.ixreria.extensions.isFingerprintExists
import com.ixreria.model.response.DeviceSettingResponse
import com.ixreria.model.response.GetRequestSignResponse

@Keep
object CloudCaUtils {
    fun createCertificate(
        activity: Activity,
        userId: String,
        deviceSettingResponse: DeviceSettingResponse
    ): CreateCertificateRequest? {
        // Any exception below, including a subject with fewer than two RDNs in createDeviceId,
        // makes the method return null instead of throwing.
        try {
            val deviceId = createDeviceId(userId, deviceSettingResponse)
            val pkcs10CertificationRequest =
                CertificateManager.getInstance().generateCertificateSigningRequest()
            val certificateSigningRequest = CertificateManager.createPEMFormat(
                pkcs10CertificationRequest.encoded
            )
            val device = GetRegisteredDevicesResponse.RegisteredDevices()
            device.deviceId = deviceId
            device.deviceName = Utils.getDeviceName()
            device.isBiometric = activity.isFingerprintExists()
            // The key pair is made in software, not in a secure element.
            device.isSecureElement = false
            val csrRequest = CreateCertificateRequest()
            csrRequest.csr = certificateSigningRequest
            csrRequest.device = device

            return csrRequest

        } catch (ex: Exception) {
            return null
        }
    }

    private fun createDeviceId(
        userId: String,
        deviceSettingResponse: DeviceSettingResponse
    ): String {
        GoSignPreferences.saveUserID(userId)
        KeypairManager.getInstance()
            .generateSoftwareKeyPair(
                deviceSettingResponse.deviceKeySize,
                deviceSettingResponse.deviceKeyType
            )
        SigningManager.getInstance()
            .initSignature(getSignatureAlgorithm(deviceSettingResponse.deviceKeyType))

        // the device id is the value of the second RDN of the CSR subject
        val pkcs10CertificationRequest =
            CertificateManager.getInstance().generateCertificateSigningRequest()
        val subject = pkcs10CertificationRequest.subject.toString()
        val arrays = subject.split(",")
        // For a subject "CN=Name,UID=abc123", arrays[1] is "UID=abc123" and the returned id is
        // "abc123".
        val dataRdm = arrays[1].split("=")
        return dataRdm[1]
    }

    private fun getSignatureAlgorithm(deviceKeyType: String): String {
        // Only the exact string "RSA" selects RSA; any other key type, such as "EC" or "rsa",
        // selects ECDSA.
        return if (deviceKeyType == "RSA") "SHA256withRSA" else "SHA256withECDSA"
    }

    fun createRequestSign(
        requestSignResponse: GetRequestSignResponse,
        userId: String,
        deviceId: String,
        deviceSettingResponse: DeviceSettingResponse
    ): String {
        // A request that is not valid Base64 makes decode throw, and nothing here catches it, so
        // the exception reaches the caller.
        var authorisationXML =
            String(Base64.decode(requestSignResponse.request, Base64.NO_WRAP), Charsets.UTF_8)
        // String.replace changes every occurrence, and both spellings of the empty element are
        // handled, so either the self-closing or the open-close form receives the id.
        authorisationXML = authorisationXML.replace(
            "<DeviceID/>",
            "<DeviceID>" + deviceId + "</DeviceID>"
        )
        authorisationXML = authorisationXML.replace(
            "<DeviceID></DeviceID>",
            "<DeviceID>" + deviceId + "</DeviceID>"
        )
        GoSignPreferences.saveUserID(userId)
        SigningManager.getInstance()
            .initSignature(getSignatureAlgorithm(deviceSettingResponse.deviceKeyType))
        // sign data with private key
        val signature =
            SigningManager.getInstance().signData(authorisationXML.toByteArray(Charsets.UTF_8))
        val signatureValue = Base64.encodeToString(signature, Base64.NO_WRAP)

        // insert signature value
        authorisationXML = authorisationXML.replace("</AuthorisationData>", "")
        authorisationXML += "<Signature><DigestMethod>"+requestSignResponse.hashAlgorithm+"</DigestMethod><SignatureValue>$signatureValue</SignatureValue></Signature>"
        authorisationXML+="</AuthorisationData>"
        return Base64.encodeToString(authorisationXML.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)  // compute base64
    }
}
