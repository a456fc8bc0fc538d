/*
 * Builds the configuration dialog for the artists request: one Options tab with a text field for
 * the ids and a combo box of result formats taken from the settings class's MAPPERS array. The
 * dialog keeps its own settings object as a staging area. When the dialog opens, stored settings
 * are loaded into that object and copied into the components. When the user applies, the component
 * values are written back, validated and only then saved, so an invalid entry raises an error
 * instead of being stored.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleartists;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetMultipleArtistsNodeDialog extends NodeDialogPane {

    /** Object to store settings temporarily. */
    private final GetMultipleArtistsNodeSettings nodeSettings = new GetMultipleArtistsNodeSettings();

    /** parameters - ids. */
    private JTextField ids;

    /** parameters - resultFormat. */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Creates a new NodeDialog for configuring the node.
     */
    GetMultipleArtistsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * @return A components for the option panel.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row must reset gridx, weightx,
        // fill and anchor before adding its label; the insets set here stay in effect for all
        // cells.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // add parameter ids to the panel
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // This empty placeholder keeps the middle column present, so every row has the same
        // three-column shape of label, blank and input.
        panel.add(new JLabel("" /* no label */), c);
        c.gridx++;
        // Only the input column gets weight 1, so any extra dialog width goes to the text field
        // rather than to the labels.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ids = new JTextField(30);
        panel.add(ids, c);

        // add parameter resultFormat to the panel
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel("" /* no label */), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box items are the mapper objects themselves, and the renderer decides how each
        // one is shown. What gets stored is the selected item's identifier.
        resultFormat = new JComboBox<>(GetMultipleArtistsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Update component states.
     */
    private void updateComponents() {
 
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.ids(this.ids.getText());
        // This stores the mapper's identifier string rather than the mapper, so loading later has
        // to resolve it back through the settings lookup.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // check whether the settings are valid (throws an InvalidSettingsException which is
        // forwarded to KNIME)
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        // MUST set all configuration items to display correct configuration when dialog is
        // opened
        this.ids.setText(nodeSettings.ids());
        // This selects the mapper whose identifier equals the loaded result format; the lookup
        // throws if no entry in MAPPERS has that identifier.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
