/*
 * Builds the Swing tab where the user sets the campaign id, a JSON request body and a result
 * format, and copies those values to and from a SendSmsReportNodeSettings instance. The
 * constructor builds the panel once. loadSettingsFrom fills the widgets from stored settings, and
 * saveSettingsTo reads them back, validates them and writes them out. The nodeSettings field sits
 * between the widgets and the framework's settings objects and is separate from the instance the
 * node model creates.
 */
package com.bratavan.nodes.brevo.v3.operation.sendsmsreport;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SendSmsReportNodeDialog extends NodeDialogPane {

	/**
	 * Scratch copy of the settings; every save and load passes through it, so its values match
	 * whichever of the two ran last.
	 */
	private final SendSmsReportNodeSettings nodeSettings;
	private JSpinner campaignId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	SendSmsReportNodeDialog() {
		nodeSettings = new SendSmsReportNodeSettings();

		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out three rows on a GridBagLayout, each with a right-aligned label in column 0, an
	 * empty spacer label in column 1, and the editor in column 2, which takes all extra width
	 * through weightx 1 and horizontal fill. One constraints object is reused, so each row resets
	 * gridx, weightx, fill and anchor before adding its label.
	 */
	private Component createOptionsPanel() {
		var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton campaignLabel = new LabelButton("Campaign Id:");
		panel.add(campaignLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Step 1. The settings class passes null for both minimum and maximum, so
		// SpinnerNumberModel leaves the value unbounded on both sides, starting at 0.
		campaignId = new JSpinner(new SpinnerNumberModel(
			SendSmsReportNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
			SendSmsReportNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
			SendSmsReportNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE,
			Integer.valueOf(1)));
		panel.add(campaignId, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// JSON highlighting and folding only help editing; the dialog does not parse the text, and
		// the model sends it verbatim.
		RSyntaxTextArea bodyArea = new RSyntaxTextArea();
        bodyArea.setCodeFoldingEnabled(true);
        bodyArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyArea);
		// Fill is horizontal only, so the 300-pixel preferred height sets how tall the editor is
		// laid out.
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Offers the mappers declared in the settings class; the renderer controls how each entry
		// is shown.
		resultFormat = new JComboBox<>(SendSmsReportNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	private void updateComponents() {
		// empty
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.campaignId(((Integer)campaignId.getValue()).intValue());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		campaignId.setValue(nodeSettings.campaignId());
		body.getTextArea().setText(nodeSettings.body());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}

}
