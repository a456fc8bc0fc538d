/*
 * Declares a KNIME node that submits a coupon code bulk-create job with a single POST request,
 * through one static node definition. Request construction lives in the linked parameters class,
 * while configure and execute go to the shared HttpRequestNodeModel methods. The node reads a
 * configuration port object and outputs a result table and a configuration port object.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecouponcodes;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for 'BulkCreateCouponCodes' node.
 * 
 * <pre>Bulk Create Coupon Codes</pre>
 */
public final class BulkCreateCouponCodesNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and reused by every factory instance; the keywords carry both the
     * operation id and the method with its path, so a search for either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Bulk Create Coupon Codes") //
        .icon("../../node.png") //
        .shortDescription("Bulk Create Coupon Codes") //
        .fullDescription("""
			\t\t\t<p>Create a coupon-code-bulk-create-job to bulk create a list of coupon codes.</p>
			<p>Max number of coupon codes per job we allow for is 1000.
			Max number of jobs queued at once we allow for is 100.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
			<p><b>Scopes:</b>
			<tt>coupon-codes:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_create_coupon_codes.json">OpenAPI Spec</a></p>
			""") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the " + //
                "input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow " + //
                "connections).", ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(BulkCreateCouponCodesNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("bulk_create_coupon_codes", "POST /api/coupon-code-bulk-create-jobs");

    /**
     * Constructor.
     */
    public BulkCreateCouponCodesNodeFactory() {
        // Only passes the shared definition up; the factory keeps no state.
        super(NODE);
    }
}
