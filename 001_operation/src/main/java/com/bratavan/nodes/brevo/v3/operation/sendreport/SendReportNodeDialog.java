/*
 * Builds the options tab for the send-report node: a campaign id spinner, a JSON editor for the
 * request body and a result-format combo box, laid out in a three-column grid. Values pass through
 * a private SendReportNodeSettings instance. loadSettingsFrom fills that instance from the stored
 * settings and then pushes its values into the widgets. saveSettingsTo copies the widget values
 * back into it, validates them and writes them out. Both methods depend on createOptionsPanel
 * having run in the constructor, because that is where the widget fields are assigned.
 */
package com.bratavan.nodes.brevo.v3.operation.sendreport;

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

/**
 * {@link NodeDialogPane} implementation
 * of {@link SendReportNodeModel}.
 */
class SendReportNodeDialog extends NodeDialogPane {

	/**
	 * Working copy of the settings shared by load and save; it holds the last loaded or saved
	 * values, not the live widget state.
	 */
	private final SendReportNodeSettings nodeSettings;
	private JSpinner campaignId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

    SendReportNodeDialog() {
        nodeSettings = new SendReportNodeSettings();
        // The panel must be built here because loadSettingsFrom and saveSettingsTo dereference the
        // widget fields it assigns.
        addTab("Options", createOptionsPanel());
    }

	private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, and each row resets gridx, weightx,
        // fill and anchor, so a new row must set all four or it inherits the previous cell's
        // values.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var campaignIdLabel = new LabelButton("Campaign Id:");
        panel.add(campaignIdLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column so that every row keeps the same three-column
        // shape.
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The settings pass null minimum and maximum, which leaves the spinner unbounded; it steps
        // by 1 from the default of 0.
        campaignId = new JSpinner(new SpinnerNumberModel(
			SendReportNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE, 
			SendReportNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE, 
			SendReportNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, 
			Integer.valueOf(1)
		));
        panel.add(campaignId, constraints);
        
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
		// The editor highlights and folds JSON but does not check the text against any schema.
		var bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		// Gives the editor a fixed starting area; with HORIZONTAL fill, only its width grows with
		// the dialog.
		body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Offers exactly the entries of MAPPERS, so each selectable item has an identifier that
        // getResponseMapper can resolve.
        resultFormat = new JComboBox<>(SendReportNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
	}
	
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model was built from Integer values, so getValue yields an Integer, which is
        // unboxed for the int setter.
        nodeSettings.campaignId((Integer) campaignId.getValue());
        nodeSettings.body(body.getTextArea().getText());
        // Stores the mapper's identifier rather than the mapper itself; getResponseMapper maps it
        // back to a mapper on load.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an empty result format raises
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // Missing keys fall back to defaults inside loadSettingsFrom, so the widgets are filled
        // even for a freshly created node.
        nodeSettings.loadSettingsFrom(settings);
        campaignId.setValue(nodeSettings.campaignId());
        body.getTextArea().setText(nodeSettings.body());
        // The mapper returned here comes from the same MAPPERS array the combo box was built from,
        // so the matching listed entry is selected.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
