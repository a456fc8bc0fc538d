/*
 * Builds the single "Options" tab in which the user enters the ids text and picks a result format
 * from the mappers offered by the settings class. On load, the dialog fills its own settings
 * object from the stored settings and then copies the values into the text field and combo box. On
 * save, it copies the widget values back, validates them and writes them out, so an empty ids
 * field stops the save with an InvalidSettingsException. The combo box holds mapper objects while
 * the settings keep only a mapper identifier, and the save and load methods translate between the
 * two.
 */
package com.bratavan.nodes.spotify.v1.operation.getseveralaudiofeatures;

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

/**
 * <code>NodeDialog</code> for the "GetSeveralAudioFeatures" Node.
 * 
 */
class GetSeveralAudioFeaturesNodeDialog extends NodeDialogPane {

    /**
     * Working copy used only to move values between the widgets and the stored settings; every
     * load refills it and every save overwrites it.
     */
    private final GetSeveralAudioFeaturesNodeSettings nodeSettings = new GetSeveralAudioFeaturesNodeSettings();

    private JTextField ids;

    /**
     * Its items are the shared MAPPERS instances, so the setSelectedItem call in loadSettingsFrom
     * can match the instance that getResponseMapper returns from that same array.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    GetSeveralAudioFeaturesNodeDialog() {
        super();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Each row has three columns: a right-aligned label, an empty type label, and the input,
        // which alone gets extra width through weightx 1.0 and stretches horizontally.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        JLabel idsTypeLabel = new JLabel("");
        panel.add(idsTypeLabel, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        ids = new JTextField(30);
        panel.add(ids, c);
        // Moving to the next row needs gridx reset to 0, and because the constraints object is
        // reused, weightx, fill and anchor must also be set again, as the following lines do.
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        JLabel resultFormatTypeLabel = new JLabel("");
        panel.add(resultFormatTypeLabel, c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetSeveralAudioFeaturesNodeSettings.MAPPERS);
        // The custom renderer decides how each mapper is shown in the list, because the items are
        // mapper objects rather than strings.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;
        

        return panel;
    }

    private void updateComponents() {

    }

    /**
     * Saves the current settings.
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.ids(ids.getText());
        // The selected item is cast to ResponseMapper and only its identifier is stored, so saved
        // settings hold a string key and not the mapper itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so a null or empty ids value throws here and
        // nothing is saved for that attempt.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
	        throws NotConfigurableException {
	    // Settings are loaded into nodeSettings first, so any missing key falls back to that
	    // class's defaults before the widgets are filled.
	    nodeSettings.loadSettingsFrom(settings);
        ids.setText(nodeSettings.ids());
        // getResponseMapper looks the stored identifier up in MAPPERS and throws
        // NoSuchElementException when no mapper has that identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
