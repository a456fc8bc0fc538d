/*
 * Builds the single "Options" tab where the user edits the episode IDs, an optional market and the
 * result format, and moves those values between the Swing widgets and a private
 * GetMultipleEpisodesNodeSettings instance. Loading reads the stored settings into that instance
 * and then onto the widgets. Saving copies the widgets back into it, validates it and writes it
 * out. The market text field can be edited only while its checkbox is ticked, and updateComponents
 * has to run after every change to that checkbox to keep the two in step.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleepisodes;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

/**
 * <code>NodeDialog</code> for the "GetMultipleEpisodes" Node.
 *
 */
class GetMultipleEpisodesNodeDialog extends NodeDialogPane {

    /**
     * The node settings edited in this dialog.
     */
    private final GetMultipleEpisodesNodeSettings nodeSettings = new GetMultipleEpisodesNodeSettings();

    // components

    
    private JTextField ids;

    
    /**
     * Its text is stored even while the field is disabled; the checkbox alone decides whether the
     * model sends it.
     */
    private JTextField market;

    private JCheckBox marketEnabled;



    /**
     * Holds the very ResponseMapper instances from GetMultipleEpisodesNodeSettings.MAPPERS, so the
     * instance returned by getResponseMapper can be selected directly when loading.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetMultipleEpisodesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out one row per setting on a three-column GridBagLayout: a right-aligned label, a
     * middle cell holding either the enabling checkbox or an empty placeholder, and an input that
     * takes all extra width through weightx 1. The single constraints object c is reused, so each
     * row resets gridx, weightx, fill and anchor before adding its label.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty JLabel fills column 1 so the Ids field sits in column 2, lined up with the
        // market field whose column 1 holds the checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ids = new JTextField(30);
        panel.add(ids, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        // A user click on the checkbox fires an ActionEvent, which refreshes the enabled state of
        // the market field.
        marketEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox; setSelected fires no ActionEvent, so
        // updateComponents must be called here explicitly.
        marketLabel.addActionListener(e -> {
            marketEnabled.setSelected(!marketEnabled.isSelected());
            updateComponents();
        });
        panel.add(marketEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        market = new JTextField(30);
        panel.add(market, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetMultipleEpisodesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Enabled state follows the checkbox: ticked makes the market field editable, unticked greys
     * it out.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
    }

    /**
     * Widget values go into nodeSettings and are validated before anything is written, so an empty
     * Ids field makes this throw InvalidSettingsException and leaves the stored settings
     * untouched. The result format is stored as the selected mapper's identifier string, not as
     * the object.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.ids(ids.getText());
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Missing keys fall back to the defaults coded in the settings class.
        nodeSettings.loadSettingsFrom(settings);

        ids.setText(nodeSettings.ids());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        // getResponseMapper resolves the stored identifier against MAPPERS and throws if no mapper
        // carries it.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // setSelected from code fires no ActionEvent, so without this call the market field would
        // keep whatever enabled state it had before loading.
        updateComponents();
    }
}
