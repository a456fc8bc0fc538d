/*
 * Builds the node's "Options" tab and moves values between its Swing components and a settings
 * object. createOptionsPanel lays out three labelled rows in a three-column grid: a campaign id
 * spinner, a JSON body editor and a result format combo box. On save, the component values are
 * copied into nodeSettings, validated and then written out. On load, the stored settings are read
 * into nodeSettings first and then pushed into the components. The dialog keeps its own settings
 * instance, separate from the node model's.
 */
package com.bratavan.nodes.brevo.v3.operation.updatesmscampaign;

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
 * nodeSettings is a staging buffer. It is filled from the components on save and from stored
 * settings on load, so it holds whatever was last moved in either direction.
 */
class UpdateSmsCampaignNodeDialog extends NodeDialogPane {
    // Fields

    private final UpdateSmsCampaignNodeSettings nodeSettings = new UpdateSmsCampaignNodeSettings();

    // Components

    private JSpinner campaignId;
    /**
     * Holds the scroll pane rather than the text area, so the text is reached through
     * getTextArea().
     */
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    // Constructor and UI creation

    UpdateSmsCampaignNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every row. Each row resets gridx to 0 and ends by
        // incrementing gridy, so stale values from the previous row never carry over.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        {
            // Label column: zero weight and no fill, anchored east, so labels sit right-aligned
            // against the inputs.
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton campaignIdLabel = new LabelButton("Campaign Id:");
            panel.add(campaignIdLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // An empty label fills the middle column as a spacer, keeping all rows on the same
            // three-column grid.
            panel.add(new JLabel(""), c);

            c.gridx++;
            // Only the input column takes extra horizontal space when the dialog widens.
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Null minimum and maximum leave the spinner unbounded, with a step of 1. Because the
            // default and step are Integers, getValue returns an Integer, which saveSettingsTo
            // relies on when it casts.
            campaignId = new JSpinner(new SpinnerNumberModel(UpdateSmsCampaignNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
                    UpdateSmsCampaignNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
                    UpdateSmsCampaignNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(campaignId, c);
            c.gridy++;
        }

        {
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
            // JSON syntax highlighting with code folding, so the request body can be edited as
            // structured JSON.
            RSyntaxTextArea textArea = new RSyntaxTextArea();
            textArea.setCodeFoldingEnabled(true);
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
            textArea.setAntiAliasingEnabled(true);
            body = new RTextScrollPane(textArea);
            // Preferred size of 400 by 300 gives the editor room inside the grid; without it the
            // scroll pane would collapse to its minimal size.
            body.setPreferredSize(new Dimension(400, 300));
            panel.add(body, c);
            c.gridy++;
        }

        {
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
            // Lists exactly the entries of MAPPERS. The custom renderer controls how each mapper
            // is displayed.
            resultFormat = new JComboBox<>(UpdateSmsCampaignNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
        }

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The Integer is unboxed into the int setter. This works because the spinner model always
        // holds Integers.
        nodeSettings.campaignId((Integer) campaignId.getValue());
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier string is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an invalid result format aborts the save
        // with InvalidSettingsException.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Settings are loaded into nodeSettings before the components are touched. Keys missing
        // from the stored settings fall back to defaults.
        nodeSettings.loadSettingsFrom(settings);
        campaignId.setValue(nodeSettings.campaignId());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper resolves the stored identifier against MAPPERS. It throws
        // NoSuchElementException if no mapper has that identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
