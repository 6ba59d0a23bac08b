/*
 * Holds a JVM member's owning class, name, parameter descriptor and return descriptor, and gives
 * them value equality. equals and hashCode use the same four fields, so equal instances hash alike
 * and work as map or set keys. qualifiedName joins the four fields once, at construction.
 */
package app.signature

import app.name.MemberName

/**
 * JVM字节码中字段或方法的类名、名称与签名
 */
public class NameAndSignature(
    public val classInternalName: String,
    public val name: MemberName,
    public val parameters: String,
    public val returnType: String
) {

    /**
     * 完整函数名（JVM规范，比如java/lang/String.valueOf(Ljava/lang/Object;)Ljava/lang/String;）
     */
    public val qualifiedName: String = "$classInternalName.${name}($parameters)$returnType"

    /**
     * qualifiedName is left out of equality because it is built only from the four fields compared
     * here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NameAndSignature) return false

        if (classInternalName != other.classInternalName) return false
        if (name != other.name) return false
        if (parameters != other.parameters) return false
        if (returnType != other.returnType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = classInternalName.hashCode()
        // Each step multiplies by 31 before adding the next field, so the same values in different
        // fields give different hashes.
        result = 31 * result + name.hashCode()
        result = 31 * result + parameters.hashCode()
        result = 31 * result + returnType.hashCode()
        return result
    }

    override fun toString(): String {
        return "NameAndSignature(classInternalName=$classInternalName, name=$name, parameters=$parameters, returnType=$returnType)"
    }
}
