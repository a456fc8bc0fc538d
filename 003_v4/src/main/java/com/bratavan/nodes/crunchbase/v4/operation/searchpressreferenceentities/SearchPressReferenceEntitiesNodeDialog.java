/*
 * Builds the node's options tab, which holds a JSON editor for the request body and a drop-down of
 * response mappers, and moves values between these widgets and a private settings object. On load,
 * the framework settings are first read into the settings object and then copied into the widgets.
 * On save, the widgets are copied back, checked and written out. The drop-down holds the mapper
 * objects themselves, so only the chosen mapper's identifier is stored, and loading selects
 * whichever mapper getResponseMapper finds for the stored identifier.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchpressreferenceentities;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "Search Press Reference Entities" node.
 */
class SearchPressReferenceEntitiesNodeDialog extends NodeDialogPane {
    

    /**
     * Staging copy of the settings that only carries values between the widgets and the framework
     * settings. It is a separate instance from the one the node model holds.
     */
    private final SearchPressReferenceEntitiesNodeSettings nodeSettings = new SearchPressReferenceEntitiesNodeSettings();

    
    private RTextScrollPane body;
    

    private JComboBox<ResponseMapper> resultFormat;
    

    SearchPressReferenceEntitiesNodeDialog() {
        addTab("Options", createOptionsPanel());

    }
    
    /**
     * Lays out a grid of three columns: a right-aligned label, an empty spacer label and the
     * editor widget. Only the editor column gets horizontal weight 1, so it takes up the extra
     * width. Every row resets gridx, weight, fill and anchor because the same constraints object
     * is reused for each add call.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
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
        
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle("text/json");
        bodyTextArea.setAntiAliasingEnabled(true);
        
        // The scroll pane is kept as the field, and the save and load methods reach the text
        // through getTextArea.
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        panel.add(new LabelButton("Result Format:"),
            c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items come straight from the shared MAPPERS array, so the list order and the first
        // entry match the default in the settings class.
        resultFormat = new JComboBox<ResponseMapper>(SearchPressReferenceEntitiesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;

        return panel;
    }
    
    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        
        nodeSettings.body(body.getTextArea().getText());
        // getSelectedItem returns Object, hence the cast. Only the mapper's identifier string is
        // kept, not the mapper itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // A failing check throws InvalidSettingsException before anything is written to settings,
        // so the dialog cannot save a blank result format.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);

    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
