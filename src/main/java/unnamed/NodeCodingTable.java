/*
 * Parses every NODES row once, in the static initializer, into parallel per-tag tables: node name,
 * field names, field type codes, the NDT of node-valued fields, the single/multi flag, and each
 * field's code in the three modes along with the inverse code-to-field map. A second pass groups
 * tags by version and NDT into member lists. The public static methods only read these tables,
 * indexed by tag, field, mode (0 DEF, 1 IN, 2 OUT), version (1 or 2) and NDT number. All tables
 * are filled before any method can run, because the JVM finishes static initialization before the
 * first call; a bad row makes loading the class fail.
 */
package unnamed;

import java.util.Arrays;
import java.util.Vector;

/**
 * The node coding tables of the scene description (version 1 and 2 nodes). A node tag is its
 * position in NODES: tags 0..99 are the version 1 nodes, 100..119 the version 2 nodes, each
 * group in the standard's order. A node row is "Name:NDT ...:field,field,..."; a field is its
 * kind (e exposedField, f field, i eventIn, o eventOut), its type and its name. Every node
 * also belongs to the World NDT, and every 2D node to the 3D NDT. Codes and bit widths are derived from the rows: DEF codes
 * number the fields and exposedFields, IN codes the eventIns and exposedFields, OUT codes the
 * eventOuts and exposedFields, each in field order and written in ceil(log2(count)) bits. In
 * an NDT a node's code is its 1-based place among that version's members, 0 escaping to the
 * next version, written in ceil(log2(count + 1)) bits.
 */
public class NodeCodingTable {
    /** Node data types by number; 0, 1, 3, 27 and 30 are fixed by the code that uses them. */
    static final String[] NDTS = {"2D", "3D", "Appearance", "Audio", "BAP", "BDP", "BodyDefTable",
        "BodySegmentConnectionHint", "Color", "Coordinate2D", "Coordinate", "Expression", "FAP", "FDP",
        "FIT", "FaceDefMesh", "FaceDefTables", "FaceDefTransform", "FontStyle", "Geometry",
        "LineProperties", "Material", "Normal", "Streaming", "TextureCoordinate", "Texture",
        "TextureTransform", "Top", "PerceptualParameter", "Viseme", "World", "Temporal"};

    /** Field data types by code - 1 (the code's own numbering, alphabetical). */
    static final String[] TYPES = {"Bool", "Buffer", "Color", "CommandBuffer", "Float", "Image", "Int32",
        "Node", "Rotation", "Script", "String", "Time", "URL", "Vec2f", "Vec3f"};

    /**
     * Shared row fragments. ADD, ADD2, AUDIO and INTERP end with a comma so the next field can
     * follow directly. CHAN starts with a comma because it is appended at the end of a row.
     */
    private static final String ADD = "iMF3DNode addChildren,iMF3DNode removeChildren,";
    private static final String ADD2 = "iMF2DNode addChildren,iMF2DNode removeChildren,";
    private static final String AUDIO = "iMFAudioNode addChildren,iMFAudioNode removeChildren,eMFAudioNode children,";
    private static final String CHAN = ",fSFInt32 numChan,fMFInt32 phaseGroup";
    private static final String INTERP = "iSFFloat set_fraction,eMFFloat key,";

    /**
     * Row position is the tag, so inserting, removing or reordering a row changes the tag of every
     * later node and the NDT codes of its groups. The rows up to V1_NODES count as version 1.
     * Traced: "Box:Geometry:fSFVec3f size" gives a node in the Geometry and World NDTs with one
     * field, size, of type code 15. It has DEF code 0 and no IN or OUT code.
     */
    static final String[] NODES = {
        "Anchor:2D 3D:" + ADD + "eMF3DNode children,eSFString description,eMFString parameter,eMFURL url",
        "AnimationStream:2D 3D Streaming:eSFBool loop,eSFFloat speed,eSFTime startTime,eSFTime stopTime,"
            + "eMFURL url,oSFTime duration_changed,oSFBool isActive",
        "Appearance:Appearance:eSFMaterialNode material,eSFTextureNode texture,"
            + "eSFTextureTransformNode textureTransform",
        "AudioBuffer:Audio:eSFBool loop,eSFFloat pitch,eSFTime startTime,eSFTime stopTime,"
            + "eMFAudioNode children,eSFInt32 numChan,eMFInt32 phaseGroup,eSFFloat length,"
            + "oSFTime duration_changed,oSFBool isActive",
        "AudioClip:Audio Streaming:eSFString description,eSFBool loop,eSFFloat pitch,eSFTime startTime,"
            + "eSFTime stopTime,eMFURL url,oSFTime duration_changed,oSFBool isActive",
        "AudioDelay:Audio:" + AUDIO + "eSFTime delay" + CHAN,
        "AudioFX:Audio:" + AUDIO + "eSFString orch,eSFString score,eMFFloat params" + CHAN,
        "AudioMix:Audio:" + AUDIO + "eSFInt32 numInputs,eMFFloat matrix" + CHAN,
        "AudioSource:Audio:" + AUDIO + "eMFURL url,eSFFloat pitch,eSFFloat speed,eSFTime startTime,"
            + "eSFTime stopTime" + CHAN,
        "AudioSwitch:Audio:" + AUDIO + "eMFInt32 whichChoice" + CHAN,
        "Background:3D:iSFBool set_bind,eMFFloat groundAngle,eMFColor groundColor,eMFURL backUrl,"
            + "eMFURL bottomUrl,eMFURL frontUrl,eMFURL leftUrl,eMFURL rightUrl,eMFURL topUrl,"
            + "eMFFloat skyAngle,eMFColor skyColor,oSFBool isBound",
        "Background2D:2D:iSFBool set_bind,eSFColor backColor,eMFURL url,oSFBool isBound",
        "Billboard:3D:" + ADD + "eSFVec3f axisOfRotation,eMF3DNode children",
        "Bitmap:Geometry:eSFVec2f scale",
        "Box:Geometry:fSFVec3f size",
        "Circle:Geometry:eSFFloat radius",
        "Collision:3D:" + ADD + "eMF3DNode children,eSFBool collide,fSF3DNode proxy,oSFTime collideTime",
        "Color:Color:eMFColor color",
        "ColorInterpolator:2D 3D:" + INTERP + "eMFColor keyValue,oSFColor value_changed",
        "CompositeTexture2D:Texture:" + ADD2 + "eMF2DNode children,eSFInt32 pixelWidth,eSFInt32 pixelHeight",
        "CompositeTexture3D:Texture:" + ADD + "eMF3DNode children,eSFInt32 pixelWidth,eSFInt32 pixelHeight,"
            + "eSF3DNode background,eSF3DNode fog,eSF3DNode navigationInfo,eSF3DNode viewpoint",
        "Conditional:2D 3D:iSFBool activate,iSFBool reverseActivate,eSFCommandBuffer buffer,oSFBool isActive",
        "Cone:Geometry:fSFFloat bottomRadius,fSFFloat height,fSFBool side,fSFBool bottom",
        "Coordinate:Coordinate:eMFVec3f point",
        "Coordinate2D:Coordinate2D:eMFVec2f point",
        "CoordinateInterpolator:3D:" + INTERP + "eMFVec3f keyValue,oMFVec3f value_changed",
        "CoordinateInterpolator2D:2D 3D:" + INTERP + "eMFVec2f keyValue,oMFVec2f value_changed",
        "Curve2D:Geometry:eSFCoordinate2DNode point,eSFFloat fineness,eMFInt32 type",
        "Cylinder:Geometry:fSFBool bottom,fSFFloat height,fSFFloat radius,fSFBool side,fSFBool top",
        "CylinderSensor:3D:eSFBool autoOffset,eSFFloat diskAngle,eSFBool enabled,eSFFloat maxAngle,"
            + "eSFFloat minAngle,eSFFloat offset,oSFBool isActive,oSFRotation rotation_changed,"
            + "oSFVec3f trackPoint_changed",
        "DirectionalLight:3D:eSFFloat ambientIntensity,eSFColor color,eSFVec3f direction,"
            + "eSFFloat intensity,eSFBool on",
        "DiscSensor:2D:eSFBool autoOffset,eSFVec2f center,eSFBool enabled,eSFFloat maxAngle,"
            + "eSFFloat minAngle,eSFFloat offset,oSFBool isActive,oSFFloat rotation_changed,"
            + "oSFVec2f trackPoint_changed",
        "ElevationGrid:Geometry:iMFFloat set_height,eSFColorNode color,eSFNormalNode normal,"
            + "eSFTextureCoordinateNode texCoord,fMFFloat height,fSFBool ccw,fSFBool colorPerVertex,"
            + "fSFFloat creaseAngle,fSFBool normalPerVertex,fSFBool solid,fSFInt32 xDimension,"
            + "fSFFloat xSpacing,fSFInt32 zDimension,fSFFloat zSpacing",
        "Expression:Expression:eSFInt32 expression_select1,eSFInt32 expression_intensity1,"
            + "eSFInt32 expression_select2,eSFInt32 expression_intensity2,eSFBool init_face,"
            + "eSFBool expression_def",
        "Extrusion:Geometry:iMFVec2f set_crossSection,iMFRotation set_orientation,iMFVec2f set_scale,"
            + "iMFVec3f set_spine,fSFBool beginCap,fSFBool ccw,fSFBool convex,fSFFloat creaseAngle,"
            + "fMFVec2f crossSection,fSFBool endCap,fMFRotation orientation,fMFVec2f scale,"
            + "fSFBool solid,fMFVec3f spine",
        "Face:2D 3D:eSFFAPNode fap,eSFFDPNode fdp,eSFFITNode fit,eMF3DNode renderedFace",
        "FaceDefMesh:FaceDefMesh:fSF3DNode faceSceneGraphNode,fMFInt32 intervalBorder,"
            + "fMFInt32 coordIndex,fMFVec3f displacements",
        "FaceDefTables:FaceDefTables:fSFInt32 fapID,fSFInt32 highLevelSelect,"
            + "eMFFaceDefMeshNode faceDefMesh,eMFFaceDefTransformNode faceDefTransform",
        "FaceDefTransform:FaceDefTransform:fSF3DNode faceSceneGraphNode,fSFInt32 fieldId,"
            + "fSFRotation rotationDef,fSFVec3f scaleDef,fSFVec3f translationDef",
        "FAP:FAP:eSFVisemeNode viseme,eSFExpressionNode expression" + ints(
            "open_jaw lower_t_midlip raise_b_midlip stretch_l_cornerlip stretch_r_cornerlip "
            + "lower_t_lip_lm lower_t_lip_rm raise_b_lip_lm raise_b_lip_rm raise_l_cornerlip "
            + "raise_r_cornerlip thrust_jaw shift_jaw push_b_lip push_t_lip depress_chin "
            + "close_t_l_eyelid close_t_r_eyelid close_b_l_eyelid close_b_r_eyelid yaw_l_eyeball "
            + "yaw_r_eyeball pitch_l_eyeball pitch_r_eyeball thrust_l_eyeball thrust_r_eyeball "
            + "dilate_l_pupil dilate_r_pupil lower_l_eyebrow lower_r_eyebrow raise_l_i_eyebrow "
            + "raise_r_i_eyebrow raise_l_m_eyebrow raise_r_m_eyebrow raise_l_o_eyebrow "
            + "raise_r_o_eyebrow squeeze_l_eyebrow squeeze_r_eyebrow puff_l_cheek puff_r_cheek "
            + "lift_l_cheek lift_r_cheek shift_tongue_tip raise_tongue_tip thrust_tongue_tip "
            + "raise_tongue tongue_roll head_pitch head_yaw head_roll lower_t_midlip_o "
            + "raise_b_midlip_o stretch_l_cornerlip_o stretch_r_cornerlip_o lower_t_lip_lm_o "
            + "lower_t_lip_rm_o raise_b_lip_lm_o raise_b_lip_rm_o raise_l_cornerlip_o "
            + "raise_r_cornerlip_o stretch_l_nose stretch_r_nose raise_nose bend_nose raise_l_ear "
            + "raise_r_ear pull_l_ear pull_r_ear"),
        "FDP:FDP:eSFCoordinateNode featurePointsCoord,eSFTextureCoordinateNode textureCoord,"
            + "eMFFaceDefTablesNode faceDefTables,eMF3DNode faceSceneGraph",
        "FIT:FIT:eMFInt32 FAPs,eMFInt32 Graph,eMFInt32 numeratorExp,eMFInt32 denominatorExp,"
            + "eMFInt32 numeratorImpulse,eMFFloat numeratorTerms,eMFFloat denominatorTerms,"
            + "eMFFloat numeratorCoefs,eMFFloat denominatorCoefs",
        "Fog:3D:eSFColor color,eSFString fogType,eSFFloat visibilityRange,iSFBool set_bind,oSFBool isBound",
        "FontStyle:FontStyle:eMFString family,eSFBool horizontal,eMFString justify,eSFString language,"
            + "eSFBool leftToRight,eSFFloat size,eSFFloat spacing,eSFString style,eSFBool topToBottom",
        "Form:2D:" + ADD2 + "eMF2DNode children,eSFVec2f size,eMFInt32 groups,eMFString constraints,"
            + "eMFInt32 groupsIndex",
        "Group:2D 3D Top:" + ADD + "eMF3DNode children",
        "ImageTexture:Texture:eMFURL url,fSFBool repeatS,fSFBool repeatT",
        "IndexedFaceSet:Geometry:iMFInt32 set_colorIndex,iMFInt32 set_coordIndex,iMFInt32 set_normalIndex,"
            + "iMFInt32 set_texCoordIndex,eSFColorNode color,eSFCoordinateNode coord,eSFNormalNode normal,"
            + "eSFTextureCoordinateNode texCoord,fSFBool ccw,fMFInt32 colorIndex,fSFBool colorPerVertex,"
            + "fSFBool convex,fMFInt32 coordIndex,fSFFloat creaseAngle,fMFInt32 normalIndex,"
            + "fSFBool normalPerVertex,fSFBool solid,fMFInt32 texCoordIndex",
        "IndexedFaceSet2D:Geometry:iMFInt32 set_colorIndex,iMFInt32 set_coordIndex,"
            + "iMFInt32 set_texCoordIndex,eSFColorNode color,eSFCoordinate2DNode coord,"
            + "eSFTextureCoordinateNode texCoord,fMFInt32 colorIndex,fSFBool colorPerVertex,"
            + "fSFBool convex,fMFInt32 coordIndex,fMFInt32 texCoordIndex",
        "IndexedLineSet:Geometry:iMFInt32 set_colorIndex,iMFInt32 set_coordIndex,eSFColorNode color,"
            + "eSFCoordinateNode coord,fMFInt32 colorIndex,fSFBool colorPerVertex,fMFInt32 coordIndex",
        "IndexedLineSet2D:Geometry:iMFInt32 set_colorIndex,iMFInt32 set_coordIndex,eSFColorNode color,"
            + "eSFCoordinate2DNode coord,fMFInt32 colorIndex,fSFBool colorPerVertex,fMFInt32 coordIndex",
        "Inline:2D 3D:eMFURL url",
        "LOD:3D:eMF3DNode level,fSFVec3f center,fMFFloat range",
        "Layer2D:2D Top:" + ADD2 + "eMF2DNode children,eSFVec2f size,eSF2DNode background,eSF2DNode viewport",
        "Layer3D:2D Top:" + ADD + "eMF3DNode children,eSFVec2f size,eSF3DNode background,eSF3DNode fog,"
            + "eSF3DNode navigationInfo,eSF3DNode viewpoint",
        "Layout:2D:" + ADD2 + "eMF2DNode children,eSFBool wrap,eSFVec2f size,eSFBool horizontal,"
            + "eMFString justify,eSFBool leftToRight,eSFBool topToBottom,eSFFloat spacing,"
            + "eSFBool smoothScroll,eSFBool loop,eSFBool scrollVertical,eSFFloat scrollRate",
        "LineProperties:LineProperties:eSFColor lineColor,eSFInt32 lineStyle,eSFFloat width",
        "ListeningPoint:2D 3D:iSFBool set_bind,eSFBool jump,eSFRotation orientation,eSFVec3f position,"
            + "eSFString description,oSFTime bindTime,oSFBool isBound",
        "Material:Material:eSFFloat ambientIntensity,eSFColor diffuseColor,eSFColor emissiveColor,"
            + "eSFFloat shininess,eSFColor specularColor,eSFFloat transparency",
        "Material2D:Material:eSFColor emissiveColor,eSFBool filled,eSFLinePropertiesNode lineProps,"
            + "eSFFloat transparency",
        "MovieTexture:Texture Streaming:eSFBool loop,eSFFloat speed,eSFTime startTime,eSFTime stopTime,"
            + "eMFURL url,fSFBool repeatS,fSFBool repeatT,oSFTime duration_changed,oSFBool isActive",
        "NavigationInfo:3D:iSFBool set_bind,eMFFloat avatarSize,eSFBool headlight,eSFFloat speed,"
            + "eMFString type,eSFFloat visibilityLimit,oSFBool isBound",
        "Normal:Normal:eMFVec3f vector",
        "NormalInterpolator:3D:" + INTERP + "eMFVec3f keyValue,oMFVec3f value_changed",
        "OrderedGroup:2D 3D Top:" + ADD + "eMF3DNode children,eMFFloat order",
        "OrientationInterpolator:3D:" + INTERP + "eMFRotation keyValue,oSFRotation value_changed",
        "PixelTexture:Texture:eSFImage image,fSFBool repeatS,fSFBool repeatT",
        "PlaneSensor:3D:eSFBool autoOffset,eSFBool enabled,eSFVec2f maxPosition,eSFVec2f minPosition,"
            + "eSFVec3f offset,oSFBool isActive,oSFVec3f trackPoint_changed,oSFVec3f translation_changed",
        "PlaneSensor2D:2D:eSFBool autoOffset,eSFBool enabled,eSFVec2f maxPosition,eSFVec2f minPosition,"
            + "eSFVec2f offset,oSFBool isActive,oSFVec2f trackPoint_changed,oSFVec2f translation_changed",
        "PointLight:3D:eSFFloat ambientIntensity,eSFVec3f attenuation,eSFColor color,eSFFloat intensity,"
            + "eSFVec3f location,eSFBool on,eSFFloat radius",
        "PointSet:Geometry:eSFColorNode color,eSFCoordinateNode coord",
        "PointSet2D:Geometry:eSFColorNode color,eSFCoordinate2DNode coord",
        "PositionInterpolator:3D:" + INTERP + "eMFVec3f keyValue,oSFVec3f value_changed",
        "PositionInterpolator2D:2D:" + INTERP + "eMFVec2f keyValue,oSFVec2f value_changed",
        "ProximitySensor2D:2D:eSFVec2f center,eSFVec2f size,eSFBool enabled,oSFBool isActive,"
            + "oSFVec2f position_changed,oSFFloat orientation_changed,oSFTime enterTime,oSFTime exitTime",
        "ProximitySensor:3D:eSFVec3f center,eSFVec3f size,eSFBool enabled,oSFBool isActive,"
            + "oSFVec3f position_changed,oSFRotation orientation_changed,oSFTime enterTime,oSFTime exitTime",
        "QuantizationParameter:2D 3D:fSFBool isLocal,fSFBool position3DQuant,fSFVec3f position3DMin,"
            + "fSFVec3f position3DMax,fSFInt32 position3DNbBits,fSFBool position2DQuant,"
            + "fSFVec2f position2DMin,fSFVec2f position2DMax,fSFInt32 position2DNbBits"
            + ",fSFBool drawOrderQuant,fSFFloat drawOrderValue,fSFInt32 drawOrderNbBits" + quant("color") + quant("textureCoordinate") + quant("angle")
            + quant("scale") + quant("key") + ",fSFBool normalQuant,fSFInt32 normalNbBits"
            + quant("size") + ",fSFBool useEfficientCoding",
        "Rectangle:Geometry:eSFVec2f size",
        "ScalarInterpolator:2D 3D:" + INTERP + "eMFFloat keyValue,oSFFloat value_changed",
        "Script:2D 3D:eMFScript url,fSFBool directOutput,fSFBool mustEvaluate",
        "Shape:2D 3D:eSFAppearanceNode appearance,eSFGeometryNode geometry",
        "Sound:3D:eSFVec3f direction,eSFFloat intensity,eSFVec3f location,eSFFloat maxBack,"
            + "eSFFloat maxFront,eSFFloat minBack,eSFFloat minFront,eSFFloat priority,"
            + "eSFAudioNode source,fSFBool spatialize",
        "Sound2D:2D:eSFFloat intensity,eSFVec2f location,eSFAudioNode source,fSFBool spatialize",
        "Sphere:Geometry:fSFFloat radius",
        "SphereSensor:3D:eSFBool autoOffset,eSFBool enabled,eSFRotation offset,oSFBool isActive,"
            + "oSFRotation rotation_changed,oSFVec3f trackPoint_changed",
        "SpotLight:3D:eSFFloat ambientIntensity,eSFVec3f attenuation,eSFFloat beamWidth,eSFColor color,"
            + "eSFFloat cutOffAngle,eSFVec3f direction,eSFFloat intensity,eSFVec3f location,"
            + "eSFBool on,eSFFloat radius",
        "Switch:2D 3D:eMF3DNode choice,eSFInt32 whichChoice",
        "TermCap:2D 3D:iSFTime evaluate,eSFInt32 capability,oSFInt32 value",
        "Text:Geometry:eMFString string,eMFFloat length,eSFFontStyleNode fontStyle,eSFFloat maxExtent",
        "TextureCoordinate:TextureCoordinate:eMFVec2f point",
        "TextureTransform:TextureTransform:eSFVec2f center,eSFFloat rotation,eSFVec2f scale,"
            + "eSFVec2f translation",
        "TimeSensor:2D 3D:eSFTime cycleInterval,eSFBool enabled,eSFBool loop,eSFTime startTime,"
            + "eSFTime stopTime,oSFTime cycleTime,oSFFloat fraction_changed,oSFBool isActive,oSFTime time",
        "TouchSensor:2D 3D:eSFBool enabled,oSFVec3f hitNormal_changed,oSFVec3f hitPoint_changed,"
            + "oSFVec2f hitTexCoord_changed,oSFBool isActive,oSFBool isOver,oSFTime touchTime",
        "Transform:3D:" + ADD + "eSFVec3f center,eMF3DNode children,eSFRotation rotation,eSFVec3f scale,"
            + "eSFRotation scaleOrientation,eSFVec3f translation",
        "Transform2D:2D:" + ADD2 + "eSFVec2f center,eMF2DNode children,eSFFloat rotationAngle,"
            + "eSFVec2f scale,eSFFloat scaleOrientation,eSFVec2f translation",
        "Valuator:2D 3D:" + valuator("i", "in") + "," + valuator("o", "out")
            + ",eSFFloat Factor1,eSFFloat Factor2,eSFFloat Factor3,eSFFloat Factor4,eSFFloat Offset1,"
            + "eSFFloat Offset2,eSFFloat Offset3,eSFFloat Offset4,eSFBool Sum",
        "Viewpoint:3D:iSFBool set_bind,eSFFloat fieldOfView,eSFBool jump,eSFRotation orientation,"
            + "eSFVec3f position,eSFString description,oSFTime bindTime,oSFBool isBound",
        "VisibilitySensor:3D:eSFVec3f center,eSFBool enabled,eSFVec3f size,oSFTime enterTime,"
            + "oSFTime exitTime,oSFBool isActive",
        "Viseme:Viseme:eSFInt32 viseme_select1,eSFInt32 viseme_select2,eSFInt32 viseme_blend,"
            + "eSFBool viseme_def",
        "WorldInfo:2D 3D:fMFString info,fSFString title",
        // version 2
        "AcousticMaterial:Material:eSFFloat ambientIntensity,eSFColor diffuseColor,eSFColor emissiveColor,"
            + "eSFFloat shininess,eSFColor specularColor,eSFFloat transparency,fMFFloat reffunc,"
            + "fMFFloat transfunc,fMFFloat refFrequency,fMFFloat transFrequency",
        "AcousticScene:3D:fSFVec3f center,fSFVec3f size,fMFTime reverbTime,fMFFloat reverbFreq,"
            + "eSFFloat reverbLevel,eSFTime reverbDelay",
        "ApplicationWindow:2D 3D:eSFBool isActive,eSFTime startTime,eSFTime stopTime,"
            + "eSFString description,eMFString parameter,eMFURL url,eSFVec2f size",
        "BAP:BAP:",
        "BDP:BDP:eMFBodyDefTableNode bodyDefTables,eMF3DNode bodySceneGraph",
        "Body:2D 3D:eSFBAPNode bap,eSFBDPNode bdp,eMF3DNode renderedBody",
        "BodyDefTable:BodyDefTable:eSFString bodySceneGraphNodeName,eMFInt32 bapIDs,eMFInt32 vertexIds,"
            + "eMFInt32 bapCombinations,eMFVec3f displacements,eSFInt32 numInterpolateKeys",
        "BodySegmentConnectionHint:BodySegmentConnectionHint:eSFString firstSegmentName,"
            + "eSFString secondSegmentName,eMFInt32 firstVertexIdList,eMFInt32 secondVertexIdList",
        "DirectiveSound:3D:eSFVec3f direction,eSFFloat intensity,eSFVec3f location,eSFAudioNode source,"
            + "eSFPerceptualParameterNode perceptualParameters,eSFBool roomEffect,eSFBool spatialize,"
            + "eMFFloat directivity,eMFFloat angles,eMFFloat frequency,eSFFloat speedOfSound,"
            + "eSFFloat distance,eSFBool useAirabs",
        "Hierarchical3DMesh:3D:iSFInt32 triangleBudget,eSFFloat level,eMFURL url,oSFBool doneLoading",
        "MaterialKey:Material:eSFBool isKeyed,eSFBool isRGB,eSFColor keyColor,eSFFloat lowThreshold,"
            + "eSFFloat highThreshold,eSFFloat transparency",
        "PerceptualParameters:PerceptualParameter:eSFFloat sourcePresence,eSFFloat sourceWarmth,"
            + "eSFFloat sourceBrilliance,eSFFloat roomPresence,eSFFloat runningReverberance,"
            + "eSFFloat envelopment,eSFFloat lateReverberance,eSFFloat heavyness,eSFFloat liveness,"
            + "eMFFloat omniDirectivity,eMFFloat directFilterGains,eMFFloat inputFilterGains,"
            + "eSFFloat refDistance,eSFFloat freqLow,eSFFloat freqHigh,eSFTime timeLimit1,"
            + "eSFTime timeLimit2,eSFTime timeLimit3,eSFTime modalDensity",
        "TemporalTransform:2D 3D Temporal:" + ADD + "eMF3DNode children,eMFURL url,eSFTime startTime,"
            + "eSFTime optimalDuration,eSFBool active,eSFFloat speed,eSFVec2f scalability,"
            + "eMFInt32 stretchMode,eMFInt32 shrinkMode,eSFTime maxDelay,oSFTime actualDuration",
        "TemporalGroup:2D 3D Temporal:iMFTemporalNode addChildren,iMFTemporalNode removeChildren,"
            + "eMFTemporalNode children,fSFBool costart,fSFBool coend,fSFBool meet,eMFFloat priority,"
            + "oSFBool isActive,oSFInt32 activeChild",
        "ServerCommand:2D 3D:iSFBool trigger,eSFBool enable,eMFURL url,eSFString command",
        "InputSensor:2D 3D:eSFBool enabled,eSFCommandBuffer buffer,eMFURL url,oSFTime eventTime",
        "MatteTexture:Texture:fSFTextureNode surfaceA,fSFTextureNode surfaceB,fSFTextureNode alphaSurface,"
            + "eSFString operation,fSFBool overwrite,eSFFloat fraction,eMFFloat parameter",
        "MediaBuffer:2D 3D:eSFFloat bufferSize,eMFURL url,eSFTime mediaStartTime,eSFTime mediaStopTime,"
            + "oSFBool isBuffered,fSFBool enabled",
        "MediaControl:2D 3D:eMFURL url,eSFTime mediaStartTime,eSFTime mediaStopTime,eSFFloat mediaSpeed,"
            + "eSFBool loop,eSFBool preRoll,eSFBool mute,eSFBool enabled,oSFBool isPreRolled",
        "MediaSensor:2D 3D:eMFURL url,oSFTime mediaCurrentTime,oSFTime streamObjectStartTime,"
            + "oSFTime mediaDuration,oSFBool isActive,oMFString info",
    };

    /** Number of version 1 nodes; the rest of NODES are version 2. */
    private static final int V1_NODES = 100;

    /**
     * Node name per tag, taken from the first part of its row.
     */
    static final String[] names = new String[NODES.length];
    /**
     * Field names per tag, in row order; a field's index here is the field index every other
     * per-field table uses.
     */
    static final String[][] fieldNames = new String[NODES.length][];
    /**
     * Type code per field: 8 for any node-valued type, otherwise 1 + its place in TYPES, which
     * gives 0 for a name TYPES lacks.
     */
    private static final int[][] types = new int[NODES.length][];
    /**
     * For node-valued fields, the NDT number from the type name without "Node" (3DNode gives 1);
     * -1 for every other field.
     */
    private static final int[][] fieldNdts = new int[NODES.length][];
    /**
     * True for SF types, false for MF types, taken from the second character of the field entry.
     */
    private static final boolean[][] single = new boolean[NODES.length][];
    /** [tag][mode][field] code of the field in mode DEF/IN/OUT, or -1. */
    private static final int[][][] codes = new int[NODES.length][3][];
    /** [tag][mode][code] field index. */
    private static final int[][][] fields = new int[NODES.length][3][];
    /** [version - 1][ndt] tags of that version in the NDT, in code order. */
    private static final int[][][] members = new int[2][NDTS.length][];

    static {
        // Local membership table [tag][ndt], used only to build members below.
        boolean[][] inNdt = new boolean[NODES.length][NDTS.length];
        for (int tag = 0; tag < NODES.length; tag++) {
            // The -1 limit keeps the trailing empty part, so a row with no fields such as
            // "BAP:BAP:" still splits into three parts.
            String[] row = NODES[tag].split(":", -1);
            names[tag] = row[0];
            // Appending " World" puts every node in the World NDT. An unknown NDT name throws from
            // ndt(), which aborts class loading.
            for (String ndt : (row[1] + " World").split(" ")) {
                inNdt[tag][ndt(ndt)] = true;
            }
            // NDT 0 is 2D and NDT 1 is 3D, so any node listed in 2D is also made a member of 3D.
            inNdt[tag][1] |= inNdt[tag][0];
            // An empty list is handled separately because "".split(",") yields one empty entry,
            // and charAt(0) on it would throw.
            String[] list = row[2].length() == 0 ? new String[0] : row[2].split(",");
            int n = list.length;
            fieldNames[tag] = new String[n];
            types[tag] = new int[n];
            fieldNdts[tag] = new int[n];
            single[tag] = new boolean[n];
            // Per-mode scratch lists of field indexes, sized for the worst case of every field
            // being in the mode; they are trimmed after the loop.
            int[][] modeFields = new int[3][n];
            // counts[mode] is the next free code in that mode, and ends as the number of fields in
            // the mode.
            int[] counts = new int[3];
            for (int mode = 0; mode < 3; mode++) {
                codes[tag][mode] = new int[n];
            }
            for (int f = 0; f < n; f++) {
                char kind = list[f].charAt(0);
                // The type sits between the three leading characters (kind plus SF/MF) and the
                // space: "eMF3DNode children" gives "3DNode".
                String type = list[f].substring(3, list[f].indexOf(' '));
                fieldNames[tag][f] = list[f].substring(list[f].indexOf(' ') + 1);
                single[tag][f] = list[f].charAt(1) == 'S';
                // Example: "Vec3f" is at index 14 in TYPES, giving code 15. Both "3DNode" and
                // TYPES entry "Node" give code 8.
                types[tag][f] = type.endsWith("Node") ? 8 : Arrays.asList(TYPES).indexOf(type) + 1;
                // Strips the four-letter "Node" suffix, so "Coordinate2DNode" maps to NDT
                // Coordinate2D; an unknown NDT throws.
                fieldNdts[tag][f] = type.endsWith("Node") ? ndt(type.substring(0, type.length() - 4)) : -1;
                // DEF: field and exposedField; IN: eventIn and exposedField; OUT: eventOut and exposedField
                boolean[] has = {kind == 'f' || kind == 'e', kind == 'i' || kind == 'e', kind == 'o' || kind == 'e'};
                // Codes are handed out in field order, separately per mode, and an exposedField
                // takes a code in all three. Anchor traced: addChildren and removeChildren are
                // eventIns, and the other four fields are exposedFields. Its DEF codes are
                // children 0, description 1, parameter 2 and url 3. Its IN codes run from
                // addChildren 0 to url 5. Its OUT codes match its DEF codes. Each field's
                // codes[][][] entry records its code in the mode, and modeFields records the
                // reverse.
                for (int mode = 0; mode < 3; mode++) {
                    codes[tag][mode][f] = has[mode] ? counts[mode] : -1;
                    if (has[mode]) {
                        modeFields[mode][counts[mode]++] = f;
                    }
                }
            }
            // Trimming makes fields[tag][mode].length equal to the number of codes in the mode;
            // slotLevel and levelWidthAt depend on that length.
            for (int mode = 0; mode < 3; mode++) {
                fields[tag][mode] = Arrays.copyOf(modeFields[mode], counts[mode]);
            }
        }
        // Member lists are built in ascending tag order, so a node's code in an NDT is its 1-based
        // position among that version's members, and code 0 is left free.
        for (int ver = 1; ver <= 2; ver++) {
            for (int ndt = 0; ndt < NDTS.length; ndt++) {
                // Raw Vector holding boxed tags; it is copied into an int array below.
                Vector list = new Vector();
                for (int tag = 0; tag < NODES.length; tag++) {
                    if (version(tag) == ver && inNdt[tag][ndt]) {
                        list.add(Integer.valueOf(tag));
                    }
                }
                // Copies the collected tags into the fixed int array that levelCount, levelIndex
                // and levelValue read.
                members[ver - 1][ndt] = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    members[ver - 1][ndt][i] = ((Integer) list.get(i)).intValue();
                }
            }
        }
    }

    /**
     * Exact, case-sensitive lookup in NDTS; an unknown name throws IllegalStateException. It is
     * only called during static initialization, so the class then fails to load.
     */
    private static int ndt(String name) {
        int ndt = Arrays.asList(NDTS).indexOf(name);
        if (ndt < 0) {
            throw new IllegalStateException("unknown node data type " + name);
        }
        return ndt;
    }

    /**
     * Turns space-separated names into appended eSFInt32 fields, with a leading comma because the
     * result follows other fields: "open_jaw lower_t_midlip" gives ",eSFInt32 open_jaw,eSFInt32
     * lower_t_midlip".
     */
    private static String ints(String names) {
        return ",eSFInt32 " + names.replace(" ", ",eSFInt32 ");
    }

    /**
     * Four fields per quantity, with a leading comma for appending: quant("color") gives ",fSFBool
     * colorQuant,fSFFloat colorMin,fSFFloat colorMax,fSFInt32 colorNbBits".
     */
    private static String quant(String name) {
        return ",fSFBool " + name + "Quant,fSFFloat " + name + "Min,fSFFloat " + name + "Max,fSFInt32 "
            + name + "NbBits";
    }

    /**
     * One field of the given kind per listed type, named prefix + type, with no leading or
     * trailing comma; the caller joins the two calls with a comma. valuator("i", "in") starts
     * "iSFBool inSFBool,iSFColor inSFColor". With 16 types, Valuator has 16 eventIns, 16 eventOuts
     * and 9 exposedFields. That gives 25 IN codes (5 bits), 25 OUT codes (5 bits) and 9 DEF codes
     * (4 bits).
     */
    private static String valuator(String kind, String prefix) {
        String result = "";
        for (String type : "SFBool SFColor MFColor SFFloat MFFloat SFInt32 MFInt32 SFRotation MFRotation SFString MFString SFTime SFVec2f MFVec2f SFVec3f MFVec3f".split(" ")) {
            // The comma is added only when result already holds a field, so the first entry has no
            // separator.
            result += (result.length() > 0 ? "," : "") + kind + type + " " + prefix + type;
        }
        return result;
    }

    /**
     * Version 1 for tags below V1_NODES, version 2 for the rest.
     */
    private static int version(int tag) {
        return tag < V1_NODES ? 1 : 2;
    }

    /** Bits that hold the numbers 0 .. count - 1. */
    private static int bits(int count) {
        // Smallest n with 2^n >= count: 0 or 1 gives 0, 4 gives 2, 5 gives 3.
        int n = 0;
        while ((1 << n) < count) {
            n++;
        }
        return n;
    }

    /**
     * Fixed at 2. Methods taking a version index members[ver - 1], which has rows only for
     * versions 1 and 2.
     */
    public static int maxDepth() {
        return 2;
    }

    /**
     * Number of tags that exist up to that version: V1_NODES for version 1, every row of NODES for
     * version 2 and above.
     */
    public static int levelMask(int ver) {
        return ver < 2 ? V1_NODES : NODES.length;
    }

    /**
     * Ignores ver and returns the number of NDTs.
     */
    public static int levelBits(int ver) {
        return NDTS.length;
    }

    /**
     * One more than the member count, because codes run 1..count and 0 escapes to the next
     * version. Example: an NDT with 3 version-1 members gives bits(4) = 2; one with no members in
     * the version gives bits(1) = 0.
     */
    public static int levelPosition(int ver, int ndt) {
        return bits(members[ver - 1][ndt].length + 1);
    }

    /**
     * Number of nodes of that version in the NDT, which is the highest valid code.
     */
    public static int levelCount(int ver, int ndt) {
        return members[ver - 1][ndt].length;
    }

    /**
     * Maps a 1-based NDT code back to its tag. The code must be 1..levelCount; 0, the escape, or a
     * larger code throws ArrayIndexOutOfBoundsException.
     */
    public static int levelIndex(int ver, int ndt, int code) {
        return members[ver - 1][ndt][code - 1];
    }

    /**
     * Inverse of levelIndex: a linear search in the list for the tag's own version returns its
     * 1-based code. It returns -1 when the node is not a member of that NDT.
     */
    public static int levelValue(int ndt, int tag) {
        int[] list = members[version(tag) - 1][ndt];
        for (int i = 0; i < list.length; i++) {
            if (list[i] == tag) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Returns the node's total number of fields across all kinds, which is the valid range of
     * field indexes for the per-field methods.
     */
    public static int maxLevelBits(int tag) {
        return types[tag].length;
    }

    /**
     * Type code of the field, as built in the static initializer: 8 for node-valued fields, 1 +
     * TYPES index otherwise.
     */
    public static int levelWidth(int tag, int field) {
        return types[tag][field];
    }

    /**
     * True when the field is single-valued (SF), false for MF.
     */
    public static boolean isSlotSet(int tag, int field) {
        return single[tag][field];
    }

    /**
     * NDT the field's nodes must belong to, or -1 when the field is not node-valued.
     */
    public static int levelOffset(int tag, int field) {
        return fieldNdts[tag][field];
    }

    /**
     * Code of the field in mode 0 DEF, 1 IN or 2 OUT, or -1 when the field's kind has no code in
     * that mode.
     */
    public static int levelOffsetAt(int tag, int field, int mode) {
        return codes[tag][mode][field];
    }

    /** The field that has this code in the mode; -1 past the mode's last code. */
    public static int levelWidthAt(int tag, int code, int mode) {
        // A negative code throws ArrayIndexOutOfBoundsException rather than returning -1.
        return code < fields[tag][mode].length ? fields[tag][mode][code] : -1;
    }

    /**
     * Bit width of the mode's codes. Anchor's 4 DEF codes give 2 bits; Box has no IN codes, giving
     * 0 bits.
     */
    public static int slotLevel(int tag, int mode) {
        return bits(fields[tag][mode].length);
    }
}
