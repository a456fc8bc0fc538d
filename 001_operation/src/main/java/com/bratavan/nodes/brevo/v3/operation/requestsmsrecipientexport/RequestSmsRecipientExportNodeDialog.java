/*
 * Builds the Swing options tab for the SMS campaign recipient export node and moves values between
 * its widgets and the stored node settings through a RequestSmsRecipientExportNodeSettings
 * instance. loadSettingsFrom fills the spinner, JSON editor, checkbox and format combo from the
 * stored settings. saveSettingsTo copies the widgets back, validates them and writes them out. The
 * body checkbox and its label both route through updateComponents, which keeps the editor's
 * enabled state in step with the checkbox.
 */
package com.bratavan.nodes.brevo.v3.operation.requestsmsrecipientexport;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RequestSmsRecipientExportNodeDialog
    extends NodeDialogPane
{

    /**
     * Serves as the conversion point between widgets and stored settings on every load and save,
     * so defaults, keys and validation stay in the settings class.
     */
    private final RequestSmsRecipientExportNodeSettings nodeSettings = new RequestSmsRecipientExportNodeSettings();

    private JSpinner campaignId;
    private RTextScrollPane body;
    private JCheckBox bodyEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Only builds the widgets; their values are set later by loadSettingsFrom, which KNIME calls
     * before the dialog is shown.
     */
    RequestSmsRecipientExportNodeDialog()
    {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows of label, middle cell and field; only the third column gets horizontal
     * weight, so the fields stretch while the labels keep their size.
     */
    private Component createOptionsPanel()
    {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton campaignLabel = new LabelButton("Campaign Id:");
        panel.add(campaignLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column, which the body row uses for its checkbox, so all
        // three rows keep the same column alignment.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // SpinnerNumberModel treats a null minimum or maximum as no bound, so the campaign id
        // starts at 0 and steps by 1 without limits.
        campaignId = new JSpinner(new SpinnerNumberModel(RequestSmsRecipientExportNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
                RequestSmsRecipientExportNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
                RequestSmsRecipientExportNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(campaignId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        bodyEnabled = new JCheckBox();
        bodyEnabled.addActionListener(e -> updateComponents());
        // setSelected does not fire ActionEvents, so clicking the label flips the checkbox and
        // then calls updateComponents itself rather than relying on the checkbox listener.
        bodyLabel.addActionListener(e -> {
            bodyEnabled.setSelected(!bodyEnabled.isSelected());
            updateComponents();
        });
        panel.add(bodyEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        // The editor highlights JSON because the model sends this text with an application/json
        // content type.
        bodyTextArea.setSyntaxEditingStyle("text/json");
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the same MAPPERS instances that getResponseMapper returns, so
        // setSelectedItem during load finds the stored format among them.
        resultFormat = new JComboBox<>(RequestSmsRecipientExportNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Disabling only changes whether the editor can be used; the text is kept and is saved whether
     * or not the checkbox is ticked.
     */
    private void updateComponents()
    {
        body.setEnabled(bodyEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
        throws InvalidSettingsException
    {
        // The cast holds because the spinner model was built with Integer values.
        nodeSettings.campaignId(((Integer) campaignId.getValue()).intValue());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.bodyEnabled(bodyEnabled.isSelected());
        // Only the mapper's identifier is stored; the settings class maps it back to a mapper with
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem())
            .identifier());
        // Validating before writing makes a missing result format raise InvalidSettingsException,
        // so nothing is written and the dialog reports the error.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
        throws NotConfigurableException
    {
        nodeSettings.loadSettingsFrom(settings);
        campaignId.setValue(nodeSettings.campaignId());
        body.getTextArea().setText(nodeSettings.body());
        bodyEnabled.setSelected(nodeSettings.bodyEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Called explicitly because setSelected above fires no ActionEvent, so without it the
        // editor's enabled state would not follow the loaded checkbox value.
        updateComponents();
    }

}
