/*
 * Builds the Options tab where a user edits the project id, rate limit id, JSON body and result
 * format, and moves those values between Swing widgets and a private
 * UpdateProjectRateLimitsNodeSettings instance. On open, loadSettingsFrom fills that instance from
 * the stored settings and copies its values into the widgets. On close, saveSettingsTo copies the
 * widgets back, validates, and only then writes the settings. The dialog's settings object is
 * separate from the one the node model holds, so values reach the model only through the saved
 * settings.
 */
package com.bratavan.nodes.openai.v1.operation.updateprojectratelimits;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateProjectRateLimitsNodeDialog extends NodeDialogPane {

	/**
	 * Staging object between widgets and stored settings; it is reused on every open and close,
	 * and each load overwrites all four of its fields.
	 */
	private final UpdateProjectRateLimitsNodeSettings nodeSettings;
	private JTextField projectId;
	private JTextField rateLimitId;
	/**
	 * Scroll pane wrapping a syntax-highlighting JSON editor; its text is read and written through
	 * getTextArea().
	 */
	private RTextScrollPane body;
	/**
	 * Its items are the same ResponseMapper objects held in MAPPERS, so the mapper returned by
	 * getResponseMapper matches one of them when selected.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	UpdateProjectRateLimitsNodeDialog() {
        nodeSettings = new UpdateProjectRateLimitsNodeSettings();
        addTab("Options", createOptionsPanel());
    }

	/**
	 * Lays out one row per setting in a three-column grid: a right-aligned label, an empty spacer
	 * label, and the input. Only the input gets weightx 1 and horizontal fill, so it takes the
	 * extra width. The single constraints object is mutated between adds, so each row resets
	 * gridx, weightx, fill and anchor before its first cell; skipping a reset would carry the
	 * previous row's input-cell values into the label cell.
	 */
	private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // PROJECT_ID v
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var projectIdLabel = new LabelButton("Project Id:");
        panel.add(projectIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30 only sets the preferred column width; horizontal fill still stretches the field.
        projectId = new JTextField(30);
        panel.add(projectId, c);
        // PROJECT_ID ^
        // RATE_LIMIT_ID v
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var rateLimitIdLabel = new LabelButton("Rate Limit Id:");
        panel.add(rateLimitIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        rateLimitId = new JTextField(30);
        panel.add(rateLimitId, c);
        // RATE_LIMIT_ID ^
        // BODY v
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        var bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle("text/json");
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // The cell fills only horizontally with no vertical weight, so the editor keeps this
        // 300-pixel preferred height.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        // BODY ^
        // RESULT_FORMAT v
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
        resultFormat = new JComboBox<>(UpdateProjectRateLimitsNodeSettings.MAPPERS);
        // The items are mapper objects rather than strings, so this renderer decides the text
        // shown for each one.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        // RESULT_FORMAT ^
        c.gridy++;
        return panel;
    }

    /**
     * Empty hook called at the end of loadSettingsFrom; no widget here depends on another.
     */
    private void updateComponents() {
    }

    /**
     * Copies every widget into nodeSettings before validating, so validateSettings sees what the
     * user typed. If validation throws, the method exits before nodeSettings.saveSettingsTo runs
     * and nothing is written. The result-format cast relies on a selected item, which a combo box
     * built from a non-empty MAPPERS array provides.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    	// PROJECT_ID v
    	nodeSettings.projectId(projectId.getText());
    	// PROJECT_ID ^
    	// RATE_LIMIT_ID v
    	nodeSettings.rateLimitId(rateLimitId.getText());
    	// RATE_LIMIT_ID ^
    	// BODY v
    	nodeSettings.body(body.getTextArea().getText());
    	// BODY ^
    	// RESULT_FORMAT v
    	nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    	// RESULT_FORMAT ^
    	nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Loading into nodeSettings first lets missing keys fall back to the settings defaults
        // before each value is pushed into its widget. getResponseMapper throws
        // NoSuchElementException when the stored format matches no mapper identifier, so that case
        // surfaces as that exception rather than NotConfigurableException.
        nodeSettings.loadSettingsFrom(settings);
        // PROJECT_ID v
    	projectId.setText(nodeSettings.projectId());
        // PROJECT_ID ^
        // RATE_LIMIT_ID v
    	rateLimitId.setText(nodeSettings.rateLimitId());
        // RATE_LIMIT_ID ^
        // BODY v
    	body.getTextArea().setText(nodeSettings.body());
        // BODY ^
        // RESULT_FORMAT v
    	resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // RESULT_FORMAT ^
        updateComponents();
    }

}
