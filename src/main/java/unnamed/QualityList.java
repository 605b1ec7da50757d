package unnamed;

/**
 * Reply of "UserQualityList" (fetchQualityList). No caller reads its content.
 */
public final class QualityList {
}
