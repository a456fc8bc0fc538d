/*
 * Defines a KNIME node factory whose single static node definition describes a "Send Notification"
 * node. The node has a fixed table output for the result and an optional configuration port pair
 * that passes its input through unchanged. SendNotificationGetNodeParameters supplies the
 * settings, and HttpRequestNodeModel's configure and execute methods do the configuring and
 * running. The constructor only hands this shared definition to DefaultNodeFactory.
 */
package com.bratavan.nodes.brrr.operation.sendnotificationget;

import com.bratavan.nodes.brrr.HttpRequestNodeModel;
import com.bratavan.nodes.brrr.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class SendNotificationGetNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, so changes here affect
     * all nodes of this type.
     */
    private static final DefaultNode NODE = DefaultNode
    	.create()
    	.name("Send Notification")
    	.icon("../../node.png")
    	.shortDescription("""
Send a push notification""")
    	.fullDescription("""
			<p>Send a push notification to the device(s) associated with the given
webhook secret.</p>
<p>Retrieve notifications on your device, following these steps:</p>
<ol>
<li>Install the <a href="https://apps.apple.com/app/brrr-just-push-notifications/id6755617665">Brrr app</a> on your iPhone, iPad, or Mac.</li>
<li>Open the app and copy your webhook secret.</li>
<li>Drop this node into your workflow and paste the webhook secret.</li>
<li>Run the node – your device goes brrr.</li>
</ol>
<p>Read more about <a href="https://brrr.now/"><b>Brrr</b></a> and the <a href="https://bratavan.com/product/brrr"><b>Brrr Nodes</b></a>.</p>
""")
    	.sinceVersion(5, 9, 0)
        .dynamicPorts(port -> {
			// The result port is fixed to BufferedDataTable, so its table is always present
			// regardless of the configuration ports.
			port.addOutputPortGroup("table",
					p -> p.name("Result")
						.description("Result of the request depending on the selected <b>Result Format</b>.")
						.fixed(BufferedDataTable.TYPE));
			// Declared as one input-and-output group so the output can relay whatever
			// ConfigPortObject arrives. It is optional, so the node also runs without
			// configuration input.
			port.addInputAndOutputPortGroup("configuration", p -> 
				p.inputName("Configuration Input")
						.inputDescription("Result of the request depending on the selected <b>Result Format</b>.")
						.outputName("Configuration Output")
						.outputDescription("Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).")
						.optional()
						.supportedTypes(ConfigPortObject.TYPE));
		})
        .model(m -> m
            .parametersClass(SendNotificationGetNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeType.Other)
        .keywords("sendNotificationGet", "GET /{secret}");

    @SuppressWarnings("javadoc")
    public SendNotificationGetNodeFactory() {
        super(NODE);
    }

}
