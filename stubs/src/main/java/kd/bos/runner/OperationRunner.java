package kd.bos.runner;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.threads.ThreadPools;

/**
 * Stand-in of the platform's operation service for this project: reads one JSON input
 * (plug-in, entity, operation, type, validators, variables, user, selected or rows, store),
 * runs the operation's events in the platform's order and answers one JSON result.
 */
public final class OperationRunner {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private OperationRunner() {
    }

    public static void main(String[] args) throws Exception {
        String input = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        System.out.println(JSON.toJSONString(run(input), SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect));
    }

    public static JSONObject run(String input) {
        JSONObject in = JSON.parseObject(input);
        String entity = in.getString("entity");
        String operationKey = in.getString("operation");
        DataStore.clear();
        Outbox.clear();
        JSONObject store = in.getJSONObject("store");
        if (store != null) {
            store.forEach((name, rows) -> ((JSONArray) rows)
                    .forEach(row -> DataStore.save(name, toRow(name, (JSONObject) row))));
        }
        RequestContext.get().setCurrUserId(in.getLongValue("user"));
        OperateOption option = OperateOption.create();
        JSONObject variables = in.getJSONObject("variables");
        if (variables != null) {
            variables.forEach((name, value) -> option.setVariableValue(name, String.valueOf(value)));
        }
        List<DynamicObject> rows = new ArrayList<>();
        if (in.containsKey("selected")) {
            in.getJSONArray("selected").stream().map(pk -> DataStore.find(entity, pk)).filter(row -> row != null)
                    .forEach(rows::add);
        } else if (in.containsKey("rows")) {
            in.getJSONArray("rows").forEach(row -> rows.add(toRow(entity, (JSONObject) row)));
        }
        OperationResult result = new OperationResult();
        Map<String, Object> operateMeta = new LinkedHashMap<>();
        Map<String, String> name = new LinkedHashMap<>();
        if (!in.containsKey("operationName")) {
            in.put("operationName", operationKey);
        }
        name.put("zh_CN", in.getString("operationName"));
        operateMeta.put("key", operationKey);
        operateMeta.put("name", name);
        List<Map<String, Object>> validations = new ArrayList<>();
        try {
            AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) newInstance(in.getString("plugin"));
            plugIn.initialize(new DynamicObjectType(entity), operateMeta, option, result);
            execute(plugIn, in, rows, option, result, validations);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            result.setSuccess(false);
            result.setMessage(cause.getMessage() == null ? cause.toString() : cause.getMessage());
        }
        return output(result, validations, option);
    }

    private static void execute(AbstractOperationServicePlugIn plugIn, JSONObject in, List<DynamicObject> rows,
            OperateOption option, OperationResult result, List<Map<String, Object>> validations) throws Exception {
        String entity = in.getString("entity");
        String operationKey = in.getString("operation");
        // The field keys the plug-in adds are never read: every row here carries all its stored
        // fields, while the platform loads selected rows with only the fields the operation asks
        // for, including those added in this event.
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        List<AbstractValidator> validators = new ArrayList<>();
        JSONArray metadataValidators = in.getJSONArray("validators");
        if (metadataValidators != null) {
            for (Object className : metadataValidators) {
                validators.add((AbstractValidator) newInstance(className.toString()));
            }
        }
        plugIn.onAddValidators(new AddValidatorsEventArgs(validators));
        plugIn.validatePrefix(new ValidatePrefixArgs(validators));
        validators.sort((one, other) -> Integer.compare(one.getSeq(), other.getSeq()));

        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            valid.add(new ExtendedDataEntity(rows.get(i), i));
        }
        ValidateContext context = new ValidateContext(result.getValidateResult());
        for (AbstractValidator validator : validators) {
            if (valid.isEmpty()) {
                break;
            }
            validator.setEntityKey(entity);
            validator.setOperateKey(operationKey);
            validator.setOperationName(in.getString("operationName"));
            validator.setOption(option);
            validator.setValidateContext(context);
            validator.setDataEntities(valid.toArray(new ExtendedDataEntity[0]));
            validator.initializeConfiguration();
            validator.validate();
            ValidateResult validateResult = validator.getValidateResult();
            if (!validateResult.getAllErrorInfo().isEmpty()) {
                validateResult.setValidatorKey(validator.getClass().getSimpleName());
                result.getValidateResult().getValidateErrors().add(validateResult);
                valid.removeAll(validator.getFalseDataEntities());
                result.setSuccess(result.isSuccess() && validateResult.isSuccess());
            }
        }
        if (valid.isEmpty()) {
            result.setSuccess(false);
            return;
        }
        DynamicObject[] dataEntities = valid.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        for (DynamicObject dataEntity : dataEntities) {
            // a new row gets its id now; it enters the store only at the save step
            if (DataStore.toLong(dataEntity.getPkValue()) == 0L) {
                dataEntity.setPkValue(DataStore.nextId());
            }
        }
        BeforeOperationArgs before = new BeforeOperationArgs(operationKey, dataEntities, valid);
        plugIn.beforeExecuteOperationTransaction(before);
        if (before.isCancel()) {
            // A cancel by the user ("cancel" sponsor) keeps the result the plug-in set.
            result.setSuccess(result.isSuccess() && "cancel".equals(result.getSponsor()));
            if (before.getCancelMessage() != null) {
                result.setMessage(before.getCancelMessage());
            }
            return;
        }
        String confirm = option.getVariableValue(InteractionConfirmResult.CONFIRM_VARIABLE);
        if (confirm != null) {
            // A prompt raised and not yet answered: the operation stops and the prompt goes to the user.
            result.setSuccess(false);
            result.setMessage(JSON.parseObject(confirm).getString("content"));
            return;
        }
        dataEntities = before.getDataEntities();
        Map<String, Map<Long, DynamicObject>> snapshot = DataStore.snapshot();
        try {
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operationKey, dataEntities);
            plugIn.beginOperationTransaction(begin);
            dataEntities = begin.getDataEntities();
            if (!begin.isCancelOperation()) {
                platformStep(in.getString("type"), entity, dataEntities);
            }
            plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, dataEntities));
        } catch (RuntimeException e) {
            DataStore.restore(snapshot);
            throw e;
        }
        for (DynamicObject dataEntity : dataEntities) {
            result.getSuccessPkIds().add(dataEntity.getPkValue());
        }
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, dataEntities));
        for (String failure : ThreadPools.awaitAll()) {
            Outbox.record("task.failed", failure);
        }
        plugIn.onReturnOperation(new ReturnOperationArgs(result));
    }

    private static void platformStep(String type, String entity, DynamicObject[] dataEntities) {
        // Only the save and delete types write to the store; for any other type this step changes
        // nothing, while the platform's own steps for types such as submit or audit also write the
        // rows.
        if ("save".equals(type)) {
            for (DynamicObject dataEntity : dataEntities) {
                DataStore.save(entity, dataEntity);
            }
        } else if ("delete".equals(type)) {
            for (DynamicObject dataEntity : dataEntities) {
                DataStore.delete(entity, dataEntity.getPkValue());
            }
        }
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static Map<String, Object> validation(String validatorKey, IOperateInfo info) {
        Map<String, Object> validation = new LinkedHashMap<>();
        validation.put("validator", validatorKey);
        validation.put("row", info.getDataEntityIndex());
        validation.put("pk", info.getPkValue());
        validation.put("level", info.getLevel() == null ? ErrorLevel.Error.name() : info.getLevel().name());
        validation.put("message", info.getMessage());
        return validation;
    }

    private static JSONObject output(OperationResult result, List<Map<String, Object>> validations, OperateOption option) {
        JSONObject out = new JSONObject(true);
        out.put("success", result.isSuccess());
        out.put("message", result.getMessage());
        out.put("successPkIds", result.getSuccessPkIds());
        result.getValidateResult().getValidateErrors().forEach(validateResult -> validateResult.getAllErrorInfo()
                .forEach(info -> validations.add(validation(validateResult.getValidatorKey(), info))));
        out.put("validations", toJson(validations));
        List<Map<String, Object>> errors = new ArrayList<>();
        result.getAllErrorInfo().forEach(info -> {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("pk", info.getPkValue());
            error.put("message", info.getMessage());
            errors.add(error);
        });
        out.put("errors", errors);
        out.put("variables", new LinkedHashMap<>(option.getVariables()));
        out.put("outbox", toJson(Outbox.records()));
        JSONObject store = new JSONObject(true);
        DataStore.tables().forEach((name, rows) -> {
            JSONArray table = new JSONArray();
            rows.values().forEach(row -> table.add(toJson(row)));
            store.put(name, table);
        });
        out.put("store", store);
        return out;
    }

    /** A row of the input as the platform holds it: whole numbers as Long, dates as Date, nested rows and entries. */
    public static DynamicObject toRow(String entity, JSONObject json) {
        DynamicObject row = DataStore.newRow(entity);
        json.forEach((key, value) -> row.set(key, toValue(key, value, row)));
        return row;
    }

    private static DynamicObject nested(String key, JSONObject json) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(key));
        json.forEach((name, value) -> row.set(name, toValue(name, value, row)));
        return row;
    }

    private static Object toValue(String key, Object value, DynamicObject parent) {
        if (value instanceof JSONObject) {
            return nested(key, (JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (!array.isEmpty() && !(array.get(0) instanceof JSONObject)) {
                return array.toJSONString();
            }
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), parent);
            array.forEach(row -> rows.add(nested(key, (JSONObject) row)));
            return rows;
        }
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            String text = (String) value;
            try {
                return new SimpleDateFormat(DATE_FORMAT).parse(text.length() == 10 ? text + " 00:00:00" : text);
            } catch (ParseException e) {
                return value;
            }
        }
        return value;
    }

    private static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            JSONObject json = new JSONObject(true);
            ((DynamicObject) value).getValues().forEach((key, one) -> json.put(key, toJson(one)));
            return json;
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject(true);
            ((Map<?, ?>) value).forEach((key, one) -> json.put(String.valueOf(key), toJson(one)));
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            ((Collection<?>) value).forEach(one -> array.add(toJson(one)));
            return array;
        }
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object one : (Object[]) value) {
                array.add(toJson(one));
            }
            return array;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
        }
        if (value instanceof LocaleString) {
            return value.toString();
        }
        return value;
    }
}
