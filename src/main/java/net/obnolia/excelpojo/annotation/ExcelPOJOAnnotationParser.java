/*
 * Turns ExcelPOJO field annotations into CellSeeker objects kept in a map keyed by field name.
 * setTargetClassProperties walks a class's declared fields, asks CellSeekerManager for a seeker
 * per annotation and calls the seeker's set with the annotation and this parser, while the public
 * setCellSeeker overloads copy each annotation's attributes into the matching seeker type. Repeat
 * annotations and Bean are first flattened into a string map, and each repeat seeker then gets its
 * own ExcelPOJOBridge, filled by the same steps with seekers for the element class's fields, set
 * to read in the repeat's direction. Converter annotations are resolved last, per field, by class
 * name. setTargetClass must be called before a Bean annotation is handled, because Bean carries no
 * element class of its own.
 */
package net.obnolia.excelpojo.annotation;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;

import net.obnolia.excelpojo.ExcelPOJOBridge;
import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.bean.Utils;
import net.obnolia.excelpojo.converter.CellFieldConverter;
import net.obnolia.excelpojo.converter.NothingConverter;
import net.obnolia.excelpojo.excel.cellseeker.AbstractRepeatsSeeker;
import net.obnolia.excelpojo.excel.cellseeker.CellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.CellSeekerManager;
import net.obnolia.excelpojo.excel.cellseeker.ConstantValueCellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.HorizontalRepeatsSeeker;
import net.obnolia.excelpojo.excel.cellseeker.LabeledCellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.MappedCellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.PointedCellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.VerticalRepeatsSeeker;
import net.obnolia.excelpojo.xml.tag.DataDirection;
import net.obnolia.excelpojo.xml.tag.RetrieveFrom;
import net.obnolia.excelpojo.xml.tag.Use;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

public class ExcelPOJOAnnotationParser {

    /**
     * Element class name used only for Bean annotations, which have no targetClass attribute; it
     * is read when a Bean is flattened in getRepeatsAnnnotationInfo.
     */
    private String targetClass = "";

    /**
     * Keys of the string map that repeat annotations are flattened into; the retrieveFrom and use
     * keys are taken from the XML tag names so that both sources share one key set.
     */
    private final static String ANN_ATTR_TARGET_CLASS = "targetClass";
    private final static String ANN_ATTR_LABEL = "label";
    private final static String ANN_ATTR_POSITION = "position";
    private final static String ANN_ATTR_TERMINATE = "terminate";
    private final static String ANN_ATTR_RETRIEVE_FROM = RetrieveFrom.getTagName();
    private final static String ANN_ATTR_MARGED_ROWS = "margedRows";
    private final static String ANN_ATTR_MARGED_LABEL = "margedLabel";
    private final static String ANN_ATTR_USE = Use.getTagName();
    private final static String ANN_ATTR_LIST_CLASS = "listClass";
    private final static String ANN_ATTR_SUCCEED_FIELDS = "succeedFields";
    private final static String ANN_ATTR_RANGE = "range";


    /**
     * Builds a cell seeker for each annotated field of the class and puts it into the map
     * under the field name. Fields already in the map only get their repeats children
     * and converter completed.
     */
    public void setTargetClassProperties(HashMap<String,CellSeeker> map, Class<?> clazz)
            throws ClassNotFoundException, LinkageError, ExcelPOJOException
    {
        Field[] targetClassFieldList = clazz.getDeclaredFields();
        for (Field field : targetClassFieldList) {
            Annotation[] annotationList = field.getAnnotations();
            for (Annotation annotation : annotationList) {
                // A seeker that is already in the map for a repeat field is not rebuilt; only its
                // existing bridge gets seekers for the element fields it still lacks. The cast
                // assumes the stored seeker matches the annotation, so a seeker of another type
                // throws ClassCastException.
                if ((annotation instanceof VerticalRepeats) && map.containsKey(field.getName())) {
                    VerticalRepeatsSeeker cellSeeker = (VerticalRepeatsSeeker) map.get(field.getName());
                    ExcelPOJOBridge bridge = cellSeeker.getExcelPOJOBridge();
                    HashMap<String,String> repeatsAnnnotationInfo =
                            getRepeatsAnnnotationInfo((VerticalRepeats) annotation);
                    // Element fields are looked up in the class named by the annotation, not the
                    // one the bridge was built with, and they default to reading from the bottom,
                    // with data to the right.
                    setRepeatsSeekerField(
                            bridge,
                            repeatsAnnnotationInfo,
                            RetrieveFrom.BOTTOM.getValue(),
                            DataDirection.RIGHT.getValue()
                    );
                } else if ((annotation instanceof HorizontalRepeats) && map.containsKey(field.getName())) {
                    HorizontalRepeatsSeeker cellSeeker = (HorizontalRepeatsSeeker) map.get(field.getName());
                    ExcelPOJOBridge bridge = cellSeeker.getExcelPOJOBridge();
                    HashMap<String,String> repeatsAnnnotationInfo =
                            getRepeatsAnnnotationInfo((HorizontalRepeats) annotation);
                    // Horizontal repeats mirror the vertical case: element fields default to
                    // reading from the right, with data going down.
                    setRepeatsSeekerField(
                            bridge,
                            repeatsAnnnotationInfo,
                            RetrieveFrom.RIGHT.getValue(),
                            DataDirection.DOWN.getValue()
                    );
                }

                // The first annotation on a field that yields a seeker wins; later annotations on
                // the same field are skipped. Annotations the manager has no seeker for return
                // null and are passed over.
                if (!map.containsKey(field.getName())) {
                    CellSeeker cellSeeker = buildCellSeeker(annotation);
                    if (cellSeeker == null) continue;
                    cellSeeker.set(annotation, this);
                    map.put(field.getName(), cellSeeker);
                }
            }

            // This check comes after all of the field's annotations, so a Converter placed before
            // the cell annotation on the same field still finds the seeker built for it.
            Converter converter = field.getAnnotation(Converter.class);
            // A field with a Converter but no seeker-producing annotation is rejected, because
            // there is no seeker to attach the converter to.
            if (converter != null) {
                CellSeeker seeker = map.get(field.getName());
                if (seeker == null) {
                    throw new ExcelPOJOException(
                            "There is no annotation specified on the target field."
                    );
                }
                // Only the placeholder NothingConverter is replaced, so a converter the seeker
                // already holds is kept.
                if (seeker.getConverter() instanceof NothingConverter) {
                    try {
                        seeker.setConverter(
                                createCellFieldConverter(converter)
                        );
                    } catch (Throwable t) {
                        // Any failure while loading, instantiating or configuring the converter,
                        // including reflective errors, is wrapped in ExcelPOJOException.
                        throw new ExcelPOJOException(t);
                    }
                }
            }
        }
    }


    private CellFieldConverter createCellFieldConverter(Converter ann) throws Exception {
        // The class is loaded by name, so an unknown name throws here and is wrapped by the
        // caller.
        Class<?> converterClass = ClassUtils.forName(ann.converterClass());

        String[] constructorArgStrings = ann.constractorArgs().split(",");
        // Splitting an empty string still yields one empty element, so the isEmpty check is what
        // gives zero arguments. For example, "10, abc" gives the two string arguments "10" and
        // "abc" after trimming.
        Object[] constructorArgs = new Object[ann.constractorArgs().isEmpty() ? 0 : constructorArgStrings.length];
        for (int j = 0; j < constructorArgs.length; j++) {
            constructorArgs[j] = constructorArgStrings[j].trim();
        }
        CellFieldConverter converter =
                (CellFieldConverter) Utils.instantiateTarget(converterClass, constructorArgs);

        // properties are given as "name=value" pairs separated by commas
        String[] propertyPairs = ann.properties().split(",");
        // An empty properties string returns the converter as built. Otherwise each pair such as
        // "scale = 2" becomes the name "scale" and the value "2".
        if (ann.properties().isEmpty()) return converter;
        for (int k = 0; k < propertyPairs.length; k++) {
            String[] nameAndValue = propertyPairs[k].split("=");
            String propertyName = nameAndValue[0].trim();
            // A pair without "=" has no second element, so this index throws and the caller wraps
            // the error.
            String propertyValue = nameAndValue[1].trim();

            PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(converterClass, propertyName);
            // Unknown property names are skipped silently. The value is always passed to the
            // setter as a String.
            if (pd != null) {
                ReflectionUtils.invokeMethod(pd.getWriteMethod(), converter, propertyValue);
            }
        }
        return converter;
    }

    public void setCellSeeker(Annotation annotation, LabeledCellSeeker cellSeeker) {
        LabeledCell ann = (LabeledCell) annotation;
        cellSeeker.setLabel(ann.label());
        cellSeeker.setRetrieveFrom(ann.retrieveFrom().getValue());
        // The int attribute is stored as text; for example, 2 becomes "2".
        cellSeeker.setMargedLabel(String.valueOf(ann.margedLabel()));
        cellSeeker.setMargedRows(ann.margedRows());
        cellSeeker.setUse(ann.use().getValue());
        cellSeeker.setRange(ann.range());
    }

    /**
     * Only the position and the use setting apply; a pointed cell has no label or retrieve side.
     */
    public void setCellSeeker(Annotation annotation, PointedCellSeeker cellSeeker) {
        PointedCell ann = (PointedCell) annotation;
        cellSeeker.setPosition(ann.position());
        cellSeeker.setUse(ann.use().getValue());
    }

    public void setCellSeeker(Annotation annotation, ConstantValueCellSeeker cellSeeker) {
        ConstantValue ann = (ConstantValue) annotation;
        cellSeeker.setValue(ann.value());
    }


    /**
     * Bean and VerticalRepeats share the vertical seeker; any other annotation type fails the cast
     * on the else branch. The defaults passed on are bottom for the retrieve side and right for
     * the data direction.
     */
    public void setCellSeeker(Annotation ann, VerticalRepeatsSeeker repeatsSeeker)
            throws ClassNotFoundException, LinkageError, ExcelPOJOException {

        HashMap<String, String> map = null;
        if (ann instanceof Bean) {
            map = getRepeatsAnnnotationInfo((Bean) ann);
        } else {
            map = getRepeatsAnnnotationInfo((VerticalRepeats) ann);
        }
        setRepeatsSeeker(map, repeatsSeeker, RetrieveFrom.BOTTOM.getValue(), DataDirection.RIGHT.getValue());
    }


    /**
     * The horizontal counterpart uses right for the retrieve side and down for the data direction.
     */
    public void setCellSeeker (Annotation ann, HorizontalRepeatsSeeker repeatsSeeker)
            throws ClassNotFoundException, LinkageError, ExcelPOJOException {

        HashMap<String, String> map = null;
        if (ann instanceof Bean) {
            map = getRepeatsAnnnotationInfo((Bean) ann);
        } else {
            map = getRepeatsAnnnotationInfo((HorizontalRepeats) ann);
        }
        setRepeatsSeeker(map, repeatsSeeker, RetrieveFrom.RIGHT.getValue(), DataDirection.DOWN.getValue());
    }

    /**
     * A Bean annotation gives its label as the previous label and keeps the seeker's data
     * direction.
     */
    public void setCellSeeker(Annotation annotation, MappedCellSeeker cellSeeker) {
        if (annotation instanceof Bean) {
            Bean bean = (Bean) annotation;
            cellSeeker.setPreviousLabel(bean.label());
            cellSeeker.setPosition(bean.position());
            cellSeeker.setRetrieveFrom(bean.retrieveFrom().getValue());
            cellSeeker.setMargedLabel(String.valueOf(bean.margedLabel()));
            cellSeeker.setUse(bean.use().getValue());
            cellSeeker.setRange(bean.range());
            // Returning here keeps the MappedCell cast below from running on a Bean.
            return;
        }
        MappedCell ann = (MappedCell) annotation;
        cellSeeker.setPreviousLabel(ann.previousLabel());
        cellSeeker.setPosition(ann.position());
        cellSeeker.setRetrieveFrom(ann.retrieveFrom().getValue());
        // Only MappedCell sets the data direction; the Bean path above leaves it unchanged.
        cellSeeker.setDataDirection(ann.dataDirection().getValue());
        cellSeeker.setMargedLabel(String.valueOf(ann.margedLabel()));
        cellSeeker.setUse(ann.use().getValue());
        cellSeeker.setRange(ann.range());
    }

    /**
     * Flattening to strings lets setRepeatsSeeker handle VerticalRepeats, HorizontalRepeats and
     * Bean with one path; the boolean becomes "true" or "false" and the int becomes its decimal
     * text.
     */
    private HashMap<String, String> getRepeatsAnnnotationInfo(VerticalRepeats ann) {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put(ANN_ATTR_TARGET_CLASS, ann.targetClass());
        map.put(ANN_ATTR_LABEL, ann.label());
        map.put(ANN_ATTR_POSITION, ann.position());
        map.put(ANN_ATTR_TERMINATE, ann.terminate());
        map.put(ANN_ATTR_RETRIEVE_FROM, ann.retrieveFrom().getValue());
        map.put(ANN_ATTR_MARGED_ROWS, String.valueOf(ann.margedRows()));
        map.put(ANN_ATTR_MARGED_LABEL, String.valueOf(ann.margedLabel()));
        map.put(ANN_ATTR_USE, ann.use().getValue());
        map.put(ANN_ATTR_LIST_CLASS, ann.listClass());
        map.put(ANN_ATTR_SUCCEED_FIELDS, ann.succeedFields());
        map.put(ANN_ATTR_RANGE, ann.range());
        return map;
    }

    private HashMap<String, String> getRepeatsAnnnotationInfo(HorizontalRepeats ann) {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put(ANN_ATTR_TARGET_CLASS, ann.targetClass());
        map.put(ANN_ATTR_LABEL, ann.label());
        map.put(ANN_ATTR_POSITION, ann.position());
        map.put(ANN_ATTR_TERMINATE, ann.terminate());
        map.put(ANN_ATTR_RETRIEVE_FROM, ann.retrieveFrom().getValue());
        map.put(ANN_ATTR_MARGED_ROWS, String.valueOf(ann.margedRows()));
        map.put(ANN_ATTR_MARGED_LABEL, String.valueOf(ann.margedLabel()));
        map.put(ANN_ATTR_USE, ann.use().getValue());
        map.put(ANN_ATTR_LIST_CLASS, ann.listClass());
        map.put(ANN_ATTR_SUCCEED_FIELDS, ann.succeedFields());
        map.put(ANN_ATTR_RANGE, ann.range());
        return map;
    }

    /**
     * Bean differs from the repeat annotations in two places: the element class comes from this
     * parser's targetClass field, and succeedFields is always empty.
     */
    private HashMap<String, String> getRepeatsAnnnotationInfo(Bean ann) {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put(ANN_ATTR_TARGET_CLASS, getTargetClass());
        map.put(ANN_ATTR_LABEL, ann.label());
        map.put(ANN_ATTR_POSITION, ann.position());
        map.put(ANN_ATTR_TERMINATE, ann.terminate());
        map.put(ANN_ATTR_RETRIEVE_FROM, ann.retrieveFrom().getValue());
        map.put(ANN_ATTR_MARGED_ROWS, String.valueOf(ann.margedRows()));
        map.put(ANN_ATTR_MARGED_LABEL, String.valueOf(ann.margedLabel()));
        map.put(ANN_ATTR_USE, ann.use().getValue());
        map.put(ANN_ATTR_LIST_CLASS, ann.listClass());
        map.put(ANN_ATTR_SUCCEED_FIELDS, "");
        map.put(ANN_ATTR_RANGE, ann.range());
        return map;
    }


    /**
     * Copies the annotation values into the seeker and builds a fresh bridge for the element
     * class; an empty or none retrieveFrom falls back to the direction default.
     */
    private void setRepeatsSeeker(
            HashMap<String,String> map,
            AbstractRepeatsSeeker repeatsSeeker,
            String defaultRetrieveValue,
            String defaultDataDirectionValue
    ) throws ClassNotFoundException, LinkageError, ExcelPOJOException {

        repeatsSeeker.setLabel(map.get(ANN_ATTR_LABEL));
        repeatsSeeker.setPosition(map.get(ANN_ATTR_POSITION));
        repeatsSeeker.setTerminate(map.get(ANN_ATTR_TERMINATE));
        String retrieveAnnValue = map.get(ANN_ATTR_RETRIEVE_FROM);
        repeatsSeeker.setRetrieveFrom(RetrieveFrom.equalas(RetrieveFrom.NONE, retrieveAnnValue) ? defaultRetrieveValue : retrieveAnnValue);
        // Boolean.valueOf gives true only for "true", ignoring case, and false otherwise, so the
        // round trip through the string map keeps the original boolean.
        repeatsSeeker.setMargedRows(Boolean.valueOf(map.get(ANN_ATTR_MARGED_ROWS)));
        repeatsSeeker.setMargedLabel(map.get(ANN_ATTR_MARGED_LABEL));
        repeatsSeeker.setUse(map.get(ANN_ATTR_USE));
        repeatsSeeker.setListClass(map.get(ANN_ATTR_LIST_CLASS));
        repeatsSeeker.setSucceedFields(map.get(ANN_ATTR_SUCCEED_FIELDS));
        repeatsSeeker.setRange(map.get(ANN_ATTR_RANGE));

        // Each call builds a new bridge, so the seeker's previous bridge and its element seekers
        // are replaced, not merged.
        ExcelPOJOBridge bridge = new ExcelPOJOBridge();
        bridge.setTargetClass(map.get(ANN_ATTR_TARGET_CLASS));
        // The bridge is filled before it is attached, so the seeker never holds a bridge without
        // its element seekers.
        setRepeatsSeekerField(bridge, map, defaultRetrieveValue, defaultDataDirectionValue);
        repeatsSeeker.setExcelPOJOBridge(bridge);
    }


    private void setRepeatsSeekerField(
            ExcelPOJOBridge bridge,
            HashMap<String,String> map,
            String defaultRetrieveFromValue,
            String defaultDataDirectionValue
    ) throws ClassNotFoundException, LinkageError, ExcelPOJOException {
        HashMap<String,CellSeeker> seekerList = bridge.getTargetClassProperties();
        // The element class is loaded by name; an unknown name surfaces as ClassNotFoundException
        // from the public methods.
        Field[] targetClassFieldList =
                ClassUtils.forName(map.get(ANN_ATTR_TARGET_CLASS)).getDeclaredFields();
        for (Field field : targetClassFieldList) {
            Annotation[] annotationList = field.getAnnotations();
            for (Annotation annotation : annotationList) {
                // Fields that already have a seeker are skipped, which is what lets
                // setTargetClassProperties call this again on an existing bridge and add only the
                // missing fields.
                if (seekerList.containsKey(field.getName())) continue;

                CellSeeker cellSeeker = buildCellSeeker(annotation);
                if (cellSeeker == null) continue;
                // This set call may itself handle a nested repeat annotation, so element classes
                // can contain repeats of their own. PointedCell and ConstantValue seekers keep
                // their own settings, because only labeled and mapped seekers are redirected
                // below.
                cellSeeker.set(annotation, this);
                // element fields of a repeat always read in the repeat's direction
                if (cellSeeker instanceof LabeledCellSeeker) {
                    ((LabeledCellSeeker) cellSeeker).setRetrieveFrom(defaultRetrieveFromValue);
                } else if (cellSeeker instanceof MappedCellSeeker) {
                    ((MappedCellSeeker) cellSeeker).setRetrieveFrom(defaultRetrieveFromValue);
                    ((MappedCellSeeker) cellSeeker).setDataDirection(defaultDataDirectionValue);
                }
                seekerList.put(field.getName(), cellSeeker);
            }
        }
    }

    /**
     * Every Throwable from the manager, errors included, comes out as ExcelPOJOException, so
     * callers deal with one exception type.
     */
    private CellSeeker buildCellSeeker(Annotation annotation) throws ExcelPOJOException {
        try {
            return CellSeekerManager.getCellSeekerInstance(annotation);
        } catch (Throwable ex) {
            throw new ExcelPOJOException(ex);
        }
    }


    public String getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(String targetClass) {
        this.targetClass = targetClass;
    }
}
