/*
 * Defines a node that sends a push notification whose content is given as JSON, by building one
 * static DefaultNode and passing it to DefaultNodeFactory. The node's help text, ports, settings
 * class and keywords are all set in one builder chain. Configure and execute are delegated to
 * HttpRequestNodeModel, with SendNotificationPostNodeParameters as the settings class. The ports
 * are a fixed result table output and an optional configuration input/output pair that carries
 * ConfigPortObject.
 */
package com.bratavan.nodes.brrr.operation.sendnotificationpost;

import com.bratavan.nodes.brrr.HttpRequestNodeModel;
import com.bratavan.nodes.brrr.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class SendNotificationPostNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance, so the definition
	 * holds no per-instance state.
	 */
	@SuppressWarnings("unchecked")
	private static final DefaultNode NODE = DefaultNode //
			.create() //
			.name("Send Notification (JSON)") //
			.icon("../../node.png")
			.shortDescription("Send a push notification") //
                .fullDescription("""
			<p>Send a push notification to the device(s) associated with the given
webhook secret.</p>
<p>Notification content and settings are specified as JSON. If you'd like
to set fields via form, please use the node \u201cSend Notification\u201d
instead.</p>
<p>Retrieve notifications on your device, following these steps:</p>
<ol>
<li>Install the <a href="https://apps.apple.com/app/brrr-just-push-notifications/id6755617665">Brrr app</a> on your iPhone, iPad, or Mac.</li>
<li>Open the app and copy your webhook secret.</li>
<li>Drop this node into your workflow and paste the webhook secret.</li>
<li>Run the node \u2013 your device goes brrr.</li>
</ol>
<p>Read more about <a href="https://brrr.now/"><b>Brrr</b></a> and the <a href="https://vendor.example/product/brrr"><b>Brrr Nodes</b></a>.</p>
""") //
			.sinceVersion(5, 9, 0)
			.dynamicPorts(port -> {
				// A fixed port group, so the result table output is present on every instance of
				// the node.
				port.addOutputPortGroup("table", p -> p //
							.name("Result") //
                                .description("Result of the request depending on the selected <b>Result Format</b>.")
							.fixed(BufferedDataTable.TYPE));
				// Marked optional, so the node can run without an upstream configuration node;
				// only ConfigPortObject connections are accepted on this pair.
				port.addInputAndOutputPortGroup("configuration", p -> p
							.inputName("Configuration Input")
                                .inputDescription(
                                        "Result of the request depending on the selected <b>Result Format</b>.")
							.outputName("Configuration Output")
                                .outputDescription(
                                        "Configuration data (this is the same as the input port; it is provided as " +
                                                "passthrough for sequentially chaining nodes to declutter your workflow connections).")
							.optional().supportedTypes(ConfigPortObject.TYPE));
			})
			.model(model -> model //
					.parametersClass(SendNotificationPostNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("sendNotificationPost", "POST /{secret}") //
;

	/**
	 * Hands the shared definition to the base factory; nothing else is set up per instance.
	 */
	public SendNotificationPostNodeFactory() {
		super(NODE);
	}
}
