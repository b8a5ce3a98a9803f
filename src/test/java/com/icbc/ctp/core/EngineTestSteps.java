package com.icbc.ctp.core;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.annotations.ContextAware;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.impl.CancelOperation;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.event.impl.CreateContextFromMessageListener;
import com.icbc.ctp.framework.seda.core.Message;

/**
 * Step classes of the operations under src/test/webapp/.../contributions/enginetest.
 */
public final class EngineTestSteps {

    private EngineTestSteps() {
    }

    /**
     * Op step: qty must be input and positive (ET-NOQTY, ET-BADQTY); writes the name of the
     * referenced pricing module to checkedBy.
     */
    @Input(name = { "qty" }, type = { "int" }, mustInput = { true })
    public static class Check extends OperationStep {

        private Pricing pricing;

        public void setPricing(Pricing pricing) {
            this.pricing = pricing;
        }

        @Override
        protected int execute(IContext context) throws TranFailException {
            Object qty = getInputValue(context, "qty");
            if (qty == null) {
                throw new TranFailException("ET-NOQTY", "qty must be input");
            }
            if (Integer.parseInt(qty.toString()) <= 0) {
                throw new TranFailException("ET-BADQTY", "qty must be positive");
            }
            context.setValueAt("checkedBy", pricing.getName());
            return 0;
        }
    }

    /** Op step: writes its input text to its output. */
    public static class Note extends OperationStep {

        @Override
        protected int execute(IContext context) throws TranFailException {
            setOutputValue(context, "note", getInputValue(context, "text"));
            return 0;
        }
    }

    /** Op step: always fails with the code ET-FAIL. */
    public static class Fail extends OperationStep {

        @Override
        protected int execute(IContext context) throws TranFailException {
            throw new TranFailException("ET-FAIL", "failed on purpose");
        }
    }

    /** Java step class: the context comes first, then total(qty, price). */
    @ContextAware(method = "init")
    public static class Calc {

        private IContext context;

        public void init(IContext context) {
            this.context = context;
        }

        public double total(int qty, double price) throws TranFailException {
            context.setValueAt("calcRan", Boolean.TRUE);
            return qty * price;
        }

        public String label(String who, double amount) {
            return who + ":" + amount;
        }
    }

    /** The IoC module etPricing: a service step's target and an op step's reference. */
    public static class Pricing {

        private String name;

        private double rate = 1;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRate(String rate) {
            this.rate = Double.parseDouble(rate);
        }

        public Double discount(Double total) {
            return total * rate;
        }

        public Object[] split(Double total, Integer parts) {
            return new Object[] { total / parts, total % parts };
        }
    }

    /** Transformer step: its script is a context expression whose value it writes, upper-cased, to its output. */
    public static class Upper extends OperationStep implements ITransformerStep {

        private String script;

        public void setScriptValue(String scriptValue) {
            this.script = scriptValue;
        }

        public void setInvokeType(String invokeType) {
        }

        public void setCancelOperation(CancelOperation cancelOperation) {
        }

        @Override
        protected int execute(IContext context) throws TranFailException {
            Object value = context.getValueAt(script);
            setOutputValue(context, "out", value == null ? null : value.toString().toUpperCase());
            return 0;
        }
    }

    /** Java service of the java container: answers its message upper-cased; "fail" fails. */
    public static class Echo {

        public Object echo(Object in) {
            if ("fail".equals(in)) {
                throw new IllegalArgumentException("refused");
            }
            return String.valueOf(in).toUpperCase();
        }
    }

    /** Hook of the extension point CreateContextFromMessage: marks the context with the service code. */
    public static class MarkContext implements CreateContextFromMessageListener {

        public String getName() {
            return "mark";
        }

        public void action(IContext context, Message m) {
            context.put("madeFor", m.getHeaders().get("$icbc.kernel.service.code"));
        }
    }
}
