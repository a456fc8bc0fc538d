/*
 * Builds a single Options tab for editing the uuid, the JSON request body and the result format,
 * and moves those values between the Swing widgets and a CreateAnExternalIssueNodeSettings
 * instance. loadSettingsFrom reads stored settings into that instance and then into the widgets.
 * saveSettingsTo goes the other way: it copies the widgets into the instance, validates it, and
 * only then writes it out. The dialog keeps its own settings object, separate from the node
 * model's, so the two exchange values only through the NodeSettings passed in.
 */
package com.bratavan.nodes.sentry.v0.operation.createanexternalissue;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "CreateAnExternalIssue" Node.
 * 
 * This node allows you to create a new external issue link for the given Sentry Issue.
 *
 */
class CreateAnExternalIssueNodeDialog extends NodeDialogPane {

	/**
	 * Scratch copy of the settings that both load and save pass through; every load overwrites all
	 * three of its values.
	 */
	private final CreateAnExternalIssueNodeSettings nodeSettings;

    private JTextField uuid;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    CreateAnExternalIssueNodeDialog() {
        super();
        this.nodeSettings = new CreateAnExternalIssueNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        // Each row uses three grid columns: a right-aligned label, an empty spacer label, and an
        // input that takes all extra width (weightx 1, horizontal fill).
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;

        c.anchor = GridBagConstraints.EAST;
		LabelButton uuidLabel = new LabelButton("Uuid:");
        panel.add(uuidLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
		this.uuid = new JTextField(30);
        panel.add(this.uuid, c);

        // The one constraints object is reused for every cell, so each new row resets gridx,
        // weightx and fill; otherwise the label would inherit the previous input's stretch
        // settings.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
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
		// The body editor highlights and folds JSON. The scroll pane, not the text area, is kept
		// as the field, so the text is later reached through getTextArea().
		RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
		this.body = new RTextScrollPane(textArea);
        this.body.setPreferredSize(new Dimension(400, 300));
        panel.add(this.body, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;

        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
		// The combo holds the very instances in the static MAPPERS array, so the mapper that
		// loadSettingsFrom looks up by identifier is one of these items and setSelectedItem finds
		// it.
		this.resultFormat = new JComboBox<>(CreateAnExternalIssueNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.uuid(this.uuid.getText());
        this.nodeSettings.body(this.body.getTextArea().getText());
        // The choice is stored as the mapper's identifier string; getResponseMapper turns it back
        // into a mapper.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validating before writing means a missing uuid or body, or a body that fails the schema,
        // raises InvalidSettingsException and nothing is saved.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);

        this.uuid.setText(this.nodeSettings.uuid());
        this.body.getTextArea().setText(this.nodeSettings.body());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        updateComponents();
    }
    
}
