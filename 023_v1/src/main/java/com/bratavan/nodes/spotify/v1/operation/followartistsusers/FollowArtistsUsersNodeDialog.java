/*
 * Provides the settings dialog for the follow-artists/users node: a single "Options" tab with four
 * rows for type, ids, a JSON body editor and a result format. Each row has a label in column 0, an
 * empty spacer label in column 1 and the input in column 2. When the dialog opens,
 * loadSettingsFrom fills a private settings object and copies its values into the components. On
 * save, saveSettingsTo copies the component values back into that object, validates them and only
 * then writes them out, so the object serves as a buffer between the Swing widgets and the node
 * settings.
 */
package com.bratavan.nodes.spotify.v1.operation.followartistsusers;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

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
 * <code>NodeDialog</code> for the "Spotify Follow Artists/Users" Node.
 * 
 *
 */
class FollowArtistsUsersNodeDialog extends NodeDialogPane {

	/**
	 * Working copy of the settings; filled from the node settings before the widgets on load, and
	 * from the widgets before validation on save.
	 */
	private final FollowArtistsUsersNodeSettings nodeSettings = new FollowArtistsUsersNodeSettings();
	
	
	
	
	private JComboBox<String> type;
	private JTextField ids;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    FollowArtistsUsersNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * One GridBagConstraints object is reused for every cell, so each row block must reset gridx,
     * weightx, fill and anchor itself rather than inherit them from the previous row.
     */
    private Component createOptionsPanel() {
        // Create the panel.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        // Create a set of layout constraints for adding UI components.
        GridBagConstraints c = new GridBagConstraints();
        // Set the padding between the components.
        c.insets = new Insets(2,2,2,2);
        
        // Add UI components.
        {   // Add the label.
            // Labels get weightx 0 and no fill, so any extra width goes to the input column, which
            // has weightx 1.
            c.gridy = 0; c.gridx = 0;
            c.weightx = 0.; c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton typeLabel = new LabelButton("Type:");
            panel.add(typeLabel, c);
            
            // The empty label fills the middle column, which keeps every input in column 2 so the
            // rows line up.
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            // Add the combobox.
            c.gridx++;
            c.weightx = 1.; c.fill = GridBagConstraints.HORIZONTAL;
            // The combo lists only TYPE_VALUES, so the user can choose just one of those strings.
            type = new JComboBox<String>(FollowArtistsUsersNodeSettings.TYPE_VALUES);
            panel.add(type, c);
        }
        {   // Add the label.
            c.gridy++; c.gridx = 0;
            c.weightx = 0.; c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton idsLabel = new LabelButton("Ids:");
            panel.add(idsLabel, c);
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            // Add the text field.
            c.gridx++;
            c.weightx = 1.; c.fill = GridBagConstraints.HORIZONTAL;
            // 30 columns sets the preferred width only; the horizontal fill still stretches the
            // field.
            ids = new JTextField(30);
            panel.add(ids, c);
        }
        {   // Add the label.
            c.gridy++; c.gridx = 0;
            c.weightx = 0.; c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton bodyLabel = new LabelButton("Body:");
            panel.add(bodyLabel, c);
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            // Add the text area.
            c.gridx++;
            c.weightx = 1.; c.fill = GridBagConstraints.HORIZONTAL;
            // The editor uses JSON highlighting and code folding because the body is sent as a
            // JSON request payload.
            RSyntaxTextArea textArea = new RSyntaxTextArea();
            textArea.setCodeFoldingEnabled(true);
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
            textArea.setAntiAliasingEnabled(true);
            body = new RTextScrollPane(textArea);
            // Fill is only HORIZONTAL, so the editor's height comes from this preferred size of
            // 400 by 300.
            body.setPreferredSize(new Dimension(400, 300));
            panel.add(body, c);
        }

        {   // Add the label.
        	c.gridy++; c.gridx = 0;
            c.weightx = 0.; c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(new LabelButton("Result Format:"), c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            // Add the combobox.
            c.gridx++;
            c.weightx = 1.; c.fill = GridBagConstraints.HORIZONTAL;
            resultFormat = new JComboBox<>(FollowArtistsUsersNodeSettings.MAPPERS);
            // The mapper's own renderer decides how each ResponseMapper entry appears in the list.
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }
        c.gridy++;
        return panel;
    }


    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
    	// All four values are copied before validation, so validateSettings checks exactly what
    	// the user entered.
    	nodeSettings.type((String) type.getSelectedItem());
    	nodeSettings.ids(ids.getText());
    	nodeSettings.body(body.getTextArea().getText());
        // The cast assumes that a mapper is selected; getSelectedItem returns the ResponseMapper
        // object, and only its identifier is stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // A failed check throws InvalidSettingsException before saveSettingsTo runs, so nothing is
        // written to the settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // On a non-editable JComboBox, setSelectedItem with a value that is not in the list leaves
        // the current selection unchanged.
        type.setSelectedItem(nodeSettings.type());
        ids.setText(nodeSettings.ids());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches none of
        // the MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
